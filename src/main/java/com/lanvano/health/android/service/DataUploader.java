/*
 * Keeps ProtocolModel records in a local LitePal table and sends those not yet uploaded to the
 * data server. addProtocolModel stores a record and calls upload. upload asks WristbandProtocol
 * for packets, sends each through HoinIOT and, in the answer callbacks, marks the rows of each
 * confirmed chunk as uploaded. isUploading is shared by upload, the callbacks, finishUpload and
 * the timeout handler, and lets one upload run at a time.
 */
package com.lanvano.health.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.event.EvenActingMessag;
import com.lanvano.health.android.event.EventMessageType;
import com.lanvano.health.android.protocol.WristbandProtocol;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import java.util.List;

public class DataUploader {
    private static final String TAG = "DataUploader";

    private static DataUploader instance;

    private Context mContext = null;

    private boolean isUploading;

    private DataUploader(Context context) {
        mContext = context;
    }

    /**
     * The context of the first call is kept for the process; contexts passed later are ignored.
     */
    public static synchronized DataUploader getInstance(Context contexts) {
        if (null == instance) {
            instance = new DataUploader(contexts);
        }
        return instance;
    }

    /**
     * save protocols to local storage
     */
    public void addProtocolModel(ProtocolModel mModel) {
        //store to local database,
        ProtocolModelItem item = new ProtocolModelItem(mModel);
        // A row with the same code and base64 data is updated in place, so a repeated record does
        // not add a second row.
        item.saveOrUpdate("code=? AND database64=?", String.valueOf(item.getCode()), item.getDataBase64());
        upload();
    }

    /**
     * Sends the rows not uploaded yet as data packets, when the data server is connected and no
     * upload is running. Each answer names the index of its packet; a result of 0 marks that
     * packet's rows uploaded. REFRESH_FINISH follows the last answer, and the rows stored meanwhile
     * go out next; REFRESH_FAIL a refused or failed packet, or MSG_TIMEOUT.
     */
    public void upload() {
        if (isUploading || !HoinIOT.getInstance(mContext).isConnect()) {
            return;
        }
        final WristbandProtocol protocol = new WristbandProtocol(mContext);
        // Rows with uploaded 0; makeDataPackets returns null when there are none, and also when no
        // band SN is known.
        List<ProtocolModelItem> items = DataSupport.where("uploaded=?", "0").find(ProtocolModelItem.class);
        List<byte[]> packets = protocol.makeDataPackets(items);
        if (packets == null) {
            return;
        }
        isUploading = true;
        // Armed before sending: if the answers do not all arrive within TIMEOUT_DELAY, the handler
        // ends the upload.
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
        // One-element array so the callbacks can count down; with 3 packets the third successful
        // answer reaches 0.
        final int[] left = {packets.size()};
        for (byte[] packet : packets) {
            HoinIOT.getInstance(mContext).sendSocketData(packet, new INetResult() {
                @Override
                public void onSuccess(byte[] answer) {
                    if (!isUploading) {
                        return;
                    }
                    // Answer layout read here: 6 bytes skipped, the packet index as a short, 14
                    // bytes skipped, then a status short that must be 0.
                    RecPacketOper oper = new RecPacketOper(answer, answer.length);
                    oper.readPacket(new byte[6], 6);
                    short index = oper.readShort();
                    oper.readPacket(new byte[14], 14);
                    // The index refers to the chunks this protocol kept in mapLists for this
                    // upload.
                    WristbandProtocol._SubPacket sub = protocol.mapLists.get(index);
                    if (oper.readShort() != 0 || sub == null) {
                        finishUpload(EventMessageType.REFRESH_FAIL);
                        return;
                    }
                    // All rows of one chunk get the same upload time.
                    long now = System.currentTimeMillis();
                    for (ProtocolModelItem item : sub.lists) {
                        item.changeUploadState(true, now);
                    }
                    if (--left[0] == 0) {
                        finishUpload(EventMessageType.REFRESH_FINISH);
                        // Rows saved while this run was busy returned early from their own upload
                        // call, so they are sent now.
                        upload();
                    }
                }

                @Override
                public void onFailure(String reason) {
                    if (isUploading) {
                        finishUpload(EventMessageType.REFRESH_FAIL);
                    }
                }
            });
        }
    }

    private void finishUpload(EventMessageType type) {
        // Removing the pending timeout keeps it from posting a second result later.
        mTimeoutHandler.removeMessages(MSG_TIMEOUT);
        isUploading = false;
        EventBus.getDefault().post(new EvenActingMessag(type));
    }



    private final int MSG_TIMEOUT = 1;
    /**
     * 20 seconds, in milliseconds.
     */
    private final int TIMEOUT_DELAY = 20000;


    /**
     * Runs on the main looper whatever thread upload is called from; a timeout posts REFRESH_FAIL
     * and frees the flag, and answers arriving afterwards are ignored by the isUploading check
     * while no other upload runs.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                EventBus.getDefault().post(new EvenActingMessag(EventMessageType.REFRESH_FAIL));
                isUploading = false;
            }
        }
    };

}
