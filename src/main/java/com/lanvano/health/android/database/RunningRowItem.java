package com.lanvano.health.android.database;

import org.litepal.crud.DataSupport;

/**
 * A run recorded on the phone (only ever cleared).
 */
public class RunningRowItem extends DataSupport {

    private long id;
}
