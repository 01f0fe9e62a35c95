/*
 * Queries that tell a caller which features of the connected band it may use. Each method except
 * maxClockCount answers yes or no for one feature; maxClockCount gives an int count instead.
 */
package com.android.mltcode.blecorelib.cmd;

/** What the connected band supports (from the bind reply's feature bits and protocol version). */
public interface AvailableFunctions {
    boolean availableDisplayList();

    boolean availableWechatSports();

    boolean availableBloodPress();

    boolean availableBloodOxygen();

    boolean availableTakaotalk();

    boolean availableSportsUnit();

    boolean availableSports();

    boolean availableAllDayCheckHeart();

    boolean availableInitiativeCheckHeart();

    boolean availableNotRemind();

    boolean availableLongSit();

    int maxClockCount();

    boolean canAddOrDelClock();

    boolean availableTimeStyle();

    boolean availableDinkWater();

    boolean availableHourMode();

    boolean availableUIupdate();

    boolean availableWeather();

    boolean availableGearBox();

    boolean availableGmailSnapchat();
}
