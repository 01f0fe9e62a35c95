package com.lanvano.health.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.lanvano.health.android.activity.PhotoPickerActivity;

/**
 * Lets the user pick pictures (or take one when showCamera is set) and returns their file paths
 * to onActivityResult as the string list extra "select_result". The pick runs in
 * PhotoPickerActivity.
 */
public class PhotoPicker {

    private static final String EXTRA_CAMERA = "show_camera";
    private static final String EXTRA_SINGLE = "single";

    private boolean showCamera;
    private boolean single;

    public static PhotoPicker create() {
        return new PhotoPicker();
    }

    public PhotoPicker showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public PhotoPicker single() {
        single = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_CAMERA, showCamera);
        intent.putExtra(EXTRA_SINGLE, single);
        activity.startActivityForResult(intent, requestCode);
    }
}
