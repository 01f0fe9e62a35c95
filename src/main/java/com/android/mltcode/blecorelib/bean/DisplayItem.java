/*
 * Holder for one display page. setEnabled and setDisplayMode return this so they can be chained,
 * while setIndex and setDisplay return nothing.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.android.mltcode.blecorelib.mode.DisplayMode;

import java.io.Serializable;

/** A display page of the band (0x0C): whether it can be shown, whether it is, and its position. */
public class DisplayItem implements Serializable {
    private DisplayAbleMode enabled = DisplayAbleMode.DISABLE;
    private DisplayMode displayMode;
    /**
     * Until setIndex runs, the index is Integer.MAX_VALUE, so in ascending order by index the item
     * falls after every item given a smaller position.
     */
    private int index = Integer.MAX_VALUE;
    private boolean display;

    public DisplayAbleMode getEnabled() { return enabled; }

    public DisplayItem setEnabled(DisplayAbleMode enabled) {
        this.enabled = enabled;
        return this;
    }

    public DisplayMode getDisplayMode() { return displayMode; }

    public DisplayItem setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }

    public boolean isDisplay() { return display; }

    public void setDisplay(boolean display) { this.display = display; }
}
