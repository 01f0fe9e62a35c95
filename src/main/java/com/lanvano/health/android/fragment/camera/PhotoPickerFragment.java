package com.lanvano.health.android.fragment.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanvano.health.android.adapter.PhotoPickerImageGridAdapter;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the photo picker: the phone's pictures, newest first, after a camera cell when
 * "show_camera" is set. In single mode a tap picks the picture; in multi mode taps select up to
 * "max_select_count" pictures. The pick goes back to the host's caller as "select_result".
 */
public class PhotoPickerFragment extends Fragment {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private PhotoPickerImageGridAdapter mAdapter;
    private final ArrayList<String> mResult = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new PhotoPickerImageGridAdapter(this, getArguments().getBoolean(EXTRA_SHOW_CAMERA, true), 3);
        mAdapter.showSelectIndicator(selectMode() == MODE_MULTI);
        mAdapter.setData(loadImages());
        ArrayList<String> selected = getArguments().getStringArrayList(EXTRA_DEFAULT_SELECTED_LIST);
        if (selected != null && selectMode() == MODE_MULTI) {
            mResult.addAll(selected);
            mAdapter.setDefaultSelected(selected);
        }
        GridView grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mAdapter.isShowCamera() && position == 0) {
                    showCameraAction();
                } else {
                    selectImageFromGrid(mAdapter.getItem(position), selectMode());
                }
            }
        });
    }

    private List<PhotoPickerImage> loadImages() {
        List<PhotoPickerImage> images = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(new PhotoPickerImage(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
            cursor.close();
        }
        return images;
    }

    public int selectMode() {
        return getArguments().getInt(EXTRA_SELECT_MODE, MODE_MULTI);
    }

    public void showCameraAction() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // Without an output file the camera hands back its picture as the "data" bitmap.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return;
        }
        File file = new File(getActivity().getExternalFilesDir(null), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mResult.add(file.getAbsolutePath());
        done();
    }

    public void selectImageFromGrid(PhotoPickerImage image, int mode) {
        if (image == null) {
            return;
        }
        if (mode == MODE_SINGLE) {
            mResult.clear();
            mResult.add(image.path);
            done();
            return;
        }
        if (mResult.contains(image.path)) {
            mResult.remove(image.path);
        } else if (mResult.size() >= getArguments().getInt(EXTRA_SELECT_COUNT, 9)) {
            ToastUtils.showShort(getActivity(), R.string.photo_picker_max);
            return;
        } else {
            mResult.add(image.path);
        }
        mAdapter.select(image);
    }

    /** Returns the picked paths to the caller and closes the picker. */
    public void done() {
        getActivity().setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, mResult));
        getActivity().finish();
    }
}
