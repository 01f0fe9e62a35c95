package com.lanvano.health.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user pick pictures (or take one when showCamera is set) and returns their file paths
 * to onActivityResult as the string list extra "select_result". The pick runs in PickActivity,
 * which copies each chosen picture into the cache.
 */
public class PhotoPicker {

    public static final String EXTRA_RESULT = "select_result";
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
        Intent intent = new Intent(activity, PickActivity.class);
        intent.putExtra(EXTRA_CAMERA, showCamera);
        intent.putExtra(EXTRA_SINGLE, single);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class PickActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) return;
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(EXTRA_SINGLE, false));
            Intent chooser = Intent.createChooser(pick, null);
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            }
            startActivityForResult(chooser, 1);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ArrayList<String> paths = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        addCopy(data.getClipData().getItemAt(i).getUri(), paths);
                    }
                } else if (data.getData() != null) {
                    addCopy(data.getData(), paths);
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    String path = new File(getCacheDir(), "pick-" + System.currentTimeMillis() + ".jpg").getPath();
                    PictureUtil.saveBitmap((Bitmap) data.getExtras().get("data"), path);
                    paths.add(path);
                }
            }
            setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
            finish();
        }

        private void addCopy(Uri uri, ArrayList<String> paths) {
            File file = new File(getCacheDir(), "pick-" + System.nanoTime() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                paths.add(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
