package com.lanvano.health.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.entity.UserDetailBean;
import com.lanvofen.commcenter.utils.SPUtils;

/**
 * Keeps a copy of the logged-in user's details (as JSON in the preferences).
 */
public class UserTempData {

    private static final String KEY_USER = "user_temp_data";

    /** Caches the current UserBean. */
    public static void cacheUserBean(Context context) {
        cacheUserBean(context, UserBean.getInstance().getUserDetailBean());
    }

    public static void cacheUserBean(Context context, UserDetailBean bean) {
        SPUtils.setStringValue(context, KEY_USER, new Gson().toJson(bean));
    }
}
