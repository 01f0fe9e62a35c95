package com.lanvano.health.android.protocol.msg;

import com.lanvofen.commcenter.protocol.ReciveMsg;

/**
 * Offline notice pushed by the data server (flag 0xCC01).
 */
public class OfflineMsg extends ReciveMsg {
    public String content;
}
