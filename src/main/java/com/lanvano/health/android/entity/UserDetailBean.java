/*
 * Serializable holder of the account profile, with every scalar kept as a string, plus lists of
 * bound bands, interests and model groups.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's details as the account server returns them.
 */
public class UserDetailBean implements Serializable {
    public String sn;
    public String userId;
    public String mobileNo;
    public String email;
    public String nickName;
    public String photoId;
    public String height;
    public String sex;
    public String cityId;
    public String weight;
    public String stepLen;
    public String signature;
    public String birthday;
    public String oauthName;
    public String nicknameWx;
    public String oauthId;
    /**
     * Each list starts as an empty ArrayList, so a bean built in code yields empty lists rather
     * than null.
     */
    public List<DeviceBean> deviceList = new ArrayList<>();
    public List<String> interestList = new ArrayList<>();
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();
}
