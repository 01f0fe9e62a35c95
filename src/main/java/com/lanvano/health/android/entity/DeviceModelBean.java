package com.lanvano.health.android.entity;

import java.io.Serializable;

/**
 * A band model: its Bluetooth name, product code and the lowest version with WeChat sports.
 */
public class DeviceModelBean implements Serializable {
    public String bloothname;
    public String code;
    public String suportwechatversion;
}
