package com.android.mltcode.blecorelib.imp;

import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.cmd.CmdSend;

/** What a decoded frame needs: where its data goes and how to answer the band. */
public class CmdHandler {
    public CmdSend cmdSender;
    private final Device device;

    CmdHandler(Device device) {
        this.device = device;
    }

    public CmdCallback getCallbacks() {
        return device.getCallbacks();
    }
}
