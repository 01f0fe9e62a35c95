/*
 * Maps numeric sport codes to a string resource and an icon resource.
 */
package com.lanvano.health.android.entity;

import com.lanvofen.sector.s03.R;

public enum SportsType {
    ALL(0, R.string.all, R.mipmap.ic_sport_run2),

    RUNNING(1, R.string.sport_run, R.mipmap.ic_sport_run2),

    WALKING(3, R.string.sport_walk, R.mipmap.ic_sport_fast_walk),

    FREETRAIN(4, R.string.sport_free_training, R.mipmap.ic_sport_free),

    YOGA(5, R.string.sport_yoga, R.mipmap.ic_sport_yuga),

    DUMBBELLS(6, R.string.sport_free_motion, R.mipmap.ic_sport_dumbbells),

    CYCLING(10, R.string.sport_cycling, R.mipmap.ic_sport_cycling),

    BASKETBALL(9, R.string.sport_basketball, R.mipmap.ic_sport_basketball),

    FOOTBALL(11, R.string.sport_football, R.mipmap.ic_sport_football),

    BADMINTON(12, R.string.sport_badminton, R.mipmap.ic_sport_badminton),

    SWIMMING(17, R.string.sport_swimming, R.mipmap.ic_sport_swimming),

    /**
     * Codes are not in declaration order. RUNINDOOR is 2 yet comes last, and codes such as 7, 8
     * and 13–16 have no constant.
     */
    RUNINDOOR(2, R.string.sport_indoor_run, R.mipmap.ic_sport_runindoor),;

    private int code;

    private int nameId;

    private int iconId;

    SportsType(int code, int nameId, int iconId) {
        this.code = code;
        this.nameId = nameId;
        this.iconId = iconId;
    }

    public int getCode() {
        return code;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Scans all constants linearly and returns the first with an equal code. Any code without a
     * match falls back to RUNNING; for example, 7 gives RUNNING, while 0 gives ALL.
     */
    public static SportsType getSportsType(int code) {
        for (SportsType t : SportsType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return RUNNING;
    }
}
