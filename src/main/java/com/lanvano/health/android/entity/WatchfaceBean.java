/*
 * Describes one watch face choice: its byte id, icon and selection state.
 */
package com.lanvano.health.android.entity;

public class WatchfaceBean {
    public byte  id;
    public int iconId;
    public boolean isSelected;
}
