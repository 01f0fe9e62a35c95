/*
 * Pairs a sport's display name with its icon resource id.
 */
package com.lanvano.health.android.entity;

/**
 * 当前运动的名字和图标
 */

public class SportNameAndIcon {
    public String name;
    public int iconId;
}
