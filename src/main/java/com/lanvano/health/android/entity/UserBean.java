/*
 * Holds the signed-in user's profile and bound devices as one cached instance. getInstance loads
 * it from stored settings, or builds a default profile when nothing is stored. init copies a
 * UserDetailBean in and getUserDetailBean copies it back out. The lookup helpers search the device
 * lists by MAC address or Bluetooth name. destory drops the cache, so the next getInstance reloads
 * it.
 */
package com.lanvano.health.android.entity;

import android.text.TextUtils;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.database.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserBean implements Serializable {
    /**
     * A private constructor, so instances come only from getInstance or deserialization.
     */
    private UserBean() {
    }

    private static UserBean userBean;

    public static UserBean getInstance() {

        if (null == userBean) {
            DebugLogger.d("getUserDetailInfo", "userBean == null");
            // Reads the object stored under the last-login key. It stays null when nothing is
            // stored, which leads to the default profile below.
            userBean = (UserBean) Settings.bracelet().getObject("key_last_login_lin_info");
        }

        if (null == userBean) {
            DebugLogger.d("getUserDetailInfo", "userBean == null 2222");

            // The default profile is only held in memory here. It is not written back to settings.
            userBean = new UserBean();
            userBean.birthday = "1990-01-01";
            userBean.height = "175";
            userBean.weight = "65";
            userBean.userid = "0";
            userBean.sex = "1";
        }
        return userBean;

    }

    public String userid;
    public String userName;
    public String mobileNo;
    //用户邮箱
    public String email;
    //用户头像
    public String photoUrl;
    //身高
    public String height;
    //性别
    public String sex;
    //常住地区
    public String cityId;
    //体重
    public String weight;
    //个性签名
    public String signature;
    //生日
    public String birthday;
    //绑定的设备列表
    public List<DeviceBean> deviceList = new ArrayList<>();

    // 兴趣爱好
    public List<String> interestList = new ArrayList<>();

    //步长
    public String stepLen;

    /**
     * Groups of device models, searched by getCurBraceletCode.
     */
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();
    /**
     * 当前绑定的设备
     */
    public DeviceBean deviceBean;

    public String sn;

    public String oauthName;
    public String nicknameWx;// 微信昵称
    public String oauthId;

    /**
     * A null bean leaves the profile unchanged. Every other field is overwritten, even with null
     * values from the bean.
     */
    public void init(UserDetailBean bean) {
        if (null == bean) {
            return;
        }

        userid = bean.userId;
        mobileNo = bean.mobileNo;
        email = bean.email;
        userName = bean.nickName;
        photoUrl = bean.photoId;
        height = bean.height;
        sex = bean.sex;
        cityId = bean.cityId;
        weight = bean.weight;
        stepLen = bean.stepLen;
        signature = bean.signature;
        birthday = bean.birthday;

        oauthName = bean.oauthName;
        nicknameWx = bean.nicknameWx;
        oauthId = bean.oauthId;

        // The lists are cleared first, so repeated calls replace the entries rather than adding
        // duplicates. The bean's three lists must be non-null, since size() is called on each.
        deviceList.clear();
        interestList.clear();
        deviceSortList.clear();
        if (bean.deviceList.size() > 0) {
            deviceList.addAll(bean.deviceList);
        }

        if (bean.interestList.size() > 0) {
            interestList.addAll(bean.interestList);
        }

        if (bean.deviceSortList.size() > 0) {
            DebugLogger.e("BindDeviceActivity", "deviceSortList.addAll(bean.deviceSortList)");
            deviceSortList.addAll(bean.deviceSortList);
        }
    }

    /**
     * Builds a fresh bean from the current fields. deviceSortList and the current deviceBean are
     * not copied.
     */
    public UserDetailBean getUserDetailBean() {
        UserDetailBean bean = new UserDetailBean();
        bean.userId = userid;
        bean.mobileNo = mobileNo;
        bean.nickName = userName;
        bean.email = email;
        bean.photoId = photoUrl;
        bean.height = height;
        bean.sex = sex;
        bean.cityId = cityId;
        bean.weight = weight;
        bean.stepLen = stepLen;
        bean.signature = signature;
        bean.birthday = birthday;

        bean.oauthName = oauthName;
        bean.nicknameWx = nicknameWx;
        bean.oauthId = oauthId;

        bean.deviceList.addAll(deviceList);
        bean.interestList.addAll(interestList);

        return bean;
    }

    /**
     * The MAC match ignores case, so "aa:bb" equals "AA:BB". It returns "" when there is no MAC,
     * no device or no match.
     */
    public String getBandDeviceSN(String mac) {
        if (TextUtils.isEmpty(mac) || deviceList.size() == 0) {
            return "";
        }

        for (DeviceBean bean : deviceList) {
            if (mac.equalsIgnoreCase(bean.getMacAddress())) {
                return bean.sn;
            }
        }

        return "";
    }

    public String getBandDeviceWechatCode(String mac) {
        if (TextUtils.isEmpty(mac) || deviceList.size() == 0) {
            return "";
        }

        for (DeviceBean bean : deviceList) {
            if (mac.equalsIgnoreCase(bean.getMacAddress())) {
                return bean.wxqrcode;
            }
        }

        return "";
    }

    /**
     * Searches every model in every group and returns the code of the first whose Bluetooth name
     * matches, ignoring case. Note that the early return tests deviceList, not deviceSortList.
     */
    public String getCurBraceletCode(String bluetoothname) {
        if (TextUtils.isEmpty(bluetoothname) || deviceList.size() == 0) {
            return "";
        }

        for (DeviceSortBean bean : deviceSortList) {

            for (DeviceModelBean modelBean : bean.list) {
                if (bluetoothname.equalsIgnoreCase(modelBean.bloothname)) {
                    return modelBean.code;
                }
            }
        }

        return "";
    }

    /**
     * The first device in the list is treated as the bound one.
     */
    public DeviceBean getBandDevice() {
        if (deviceList.size() > 0) {
            return deviceList.get(0);
        }

        return null;
    }

    /**
     * Removes only the first device whose serial equals sn. Each device checked before the match
     * must have a non-null sn.
     */
    public void removeDevice(String sn) {
        Iterator<DeviceBean> it = deviceList.iterator();
        while (it.hasNext()) {
            if (it.next().sn.equals(sn)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Clears only the static cache. The stored settings are untouched, so the next getInstance
     * reloads the saved profile.
     */
    public void destory() {
        userBean = null;
    }
}
