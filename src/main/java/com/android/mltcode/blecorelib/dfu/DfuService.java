package com.android.mltcode.blecorelib.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/** The Nordic DFU service that uploads the firmware zip to the band's bootloader. */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
