/*
 * Keeps a ProtocolModel in LitePal. The constructor turns the payload into a single Base64 line,
 * getData decodes it again, and changeUploadState records the upload result and saves the row.
 */
package com.lanvano.health.android.database;

import android.util.Base64;

import com.lanvano.health.android.protocol.IProtocolModel;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import org.litepal.crud.DataSupport;

/**
 * An upload record queued until the data server has taken it: the model code and its payload in
 * Base64 (column database64).
 */
public class ProtocolModelItem extends DataSupport implements IProtocolModel {

    private long id;
    private short code;
    private String dataBase64;
    private boolean uploaded;
    private long uploadTime;

    /**
     * LitePal builds rows through this no-argument constructor when it loads them.
     */
    public ProtocolModelItem() {
    }

    public ProtocolModelItem(ProtocolModel model) {
        code = model.getCode();
        dataBase64 = Base64.encodeToString(model.getData(), Base64.NO_WRAP);
    }

    @Override
    public short getCode() {
        return code;
    }

    public String getDataBase64() {
        return dataBase64;
    }

    @Override
    public byte[] getData() {
        return Base64.decode(dataBase64, Base64.NO_WRAP);
    }

    @Override
    public void changeUploadState(boolean state, long uploadTime) {
        this.uploaded = state;
        this.uploadTime = uploadTime;
        // save inserts the row if it is new and updates it otherwise, so the upload state is
        // written immediately.
        save();
    }
}
