/*
 * Serializable record of one bound band as the server sends it, with its serial, MAC and other
 * strings; getMacAddress simply returns mac.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;

/**
 * A band bound to the account.
 */
public class DeviceBean implements Serializable {
    public String sn;
    public String mac;
    public String wxqrcode;
    public String androidonlymark;

    public String getMacAddress() {
        return mac;
    }
}
