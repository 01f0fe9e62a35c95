package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of band models the account server knows.
 */
public class DeviceSortBean implements Serializable {
    public List<DeviceModelBean> list = new ArrayList<>();
}
