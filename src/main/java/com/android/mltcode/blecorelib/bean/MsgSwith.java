package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/** Whether notices of one app type are pushed to the band (0x40). */
public class MsgSwith implements Serializable {
    private MessageMode type;
    private SwithMode mode = SwithMode.OFF;

    public MessageMode getType() { return type; }

    public void setType(MessageMode type) { this.type = type; }

    public SwithMode getMode() { return mode; }

    public void setMode(SwithMode mode) { this.mode = mode; }
}
