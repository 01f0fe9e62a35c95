/*
 * Holder for one time page style and its switch. A new item is OFF with a null style, and both
 * setters return this, so a caller can write new TimeStyleItem().setStyleMode(s).setMode(m).
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.TimeStyleMode;

import java.io.Serializable;

/** One time page style of the band (0x0D) and whether it is shown. */
public class TimeStyleItem implements Serializable {
    private SwithMode mode = SwithMode.OFF;
    private TimeStyleMode styleMode;

    public SwithMode getMode() { return mode; }

    public TimeStyleItem setMode(SwithMode mode) {
        this.mode = mode;
        return this;
    }

    public TimeStyleMode getStyleMode() { return styleMode; }

    public TimeStyleItem setStyleMode(TimeStyleMode styleMode) {
        this.styleMode = styleMode;
        return this;
    }
}
