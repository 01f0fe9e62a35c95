package com.lanvano.health.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.event.EvenActingMessag;
import com.lanvano.health.android.event.EventMessageType;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that stores protocol models locally and tracks the upload timeout.
 */
public class DataUploader {
    private static final String TAG = "DataUploader";

    private static DataUploader instance;

    private Context mContext = null;

    private boolean isUploading;

    private DataUploader(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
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
        // Matching on both code and base64 data means an identical record is updated instead of
        // duplicated.
        item.saveOrUpdate("code=? AND database64=?", String.valueOf(item.getCode()), item.getDataBase64());
    }



    private final int MSG_TIMEOUT = 1;
    private final int TIMEOUT_DELAY = 20000;


    /**
     * Runs on the main looper. On timeout it reports REFRESH_FAIL and clears isUploading, so a new
     * upload can start.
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
