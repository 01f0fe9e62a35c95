/*
 * Lists the phone's pictures in a grid and returns the chosen paths to the caller of the host
 * activity. onViewCreated builds the adapter from the fragment arguments and a MediaStore query,
 * then sends each tap either to the camera or to selectImageFromGrid, which keeps the chosen paths
 * in mResult. In single mode a tap finishes the picker through done(), and so does any camera
 * shot. Multi mode only toggles the selection, up to MAX_COUNT, and leaves finishing to a done()
 * call. The fragment needs an arguments bundle, because both onViewCreated and selectMode read
 * getArguments() without a null check.
 */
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
import com.lanvano.health.android.utils.PictureUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvofen.sector.s03.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the photo picker: the phone's pictures, newest first, after a camera cell when
 * "show_camera" is set. With "single" a tap picks the picture; otherwise taps select up to
 * nine pictures. The pick goes back to the host's caller as "select_result".
 */
public class PhotoPickerFragment extends Fragment {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SINGLE = "single";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;
    /** The most pictures chosen in multi mode, as PhotoPagerActivity's default count. */
    private static final int MAX_COUNT = 9;

    private PhotoPickerImageGridAdapter mAdapter;
    private final ArrayList<String> mResult = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera cell is shown unless the arguments set show_camera to false.
        mAdapter = new PhotoPickerImageGridAdapter(this, getArguments().getBoolean(EXTRA_SHOW_CAMERA, true), 3);
        // Selection marks appear only in multi mode, because single mode finishes on the first
        // tap.
        mAdapter.showSelectIndicator(selectMode() == MODE_MULTI);
        mAdapter.setData(loadImages());
        GridView grid = view.findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the camera only while the camera cell is shown; otherwise every
                // position, 0 included, is a picture.
                if (mAdapter.isShowCamera() && position == 0) {
                    showCameraAction();
                } else {
                    selectImageFromGrid(mAdapter.getItem(position), selectMode());
                }
            }
        });
    }

    /**
     * Reads path, display name and add time of every external image, newest first, and the indices
     * 0 to 2 follow the projection order. A null cursor gives an empty grid.
     */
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
        // Multi is the default, and only a "single" argument set to true selects single mode.
        return getArguments().getBoolean(EXTRA_SINGLE, false) ? MODE_SINGLE : MODE_MULTI;
    }

    public void showCameraAction() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other requests, cancelled captures and intents that carry no
        // extras.
        if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // Without an output file the camera hands back its picture as the "data" bitmap.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return;
        }
        // The file goes into the app's external files directory, and its name is made unique by
        // the current millisecond count.
        String path = new File(getActivity().getExternalFilesDir(null), "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
        PictureUtil.saveBitmap(bitmap, path);
        // The shot is added to any pictures already chosen in the grid, and all of them are
        // returned together.
        mResult.add(path);
        done();
    }

    public void selectImageFromGrid(PhotoPickerImage image, int mode) {
        if (image == null) {
            return;
        }
        if (mode == MODE_SINGLE) {
            // Single mode replaces any earlier pick with this one and returns at once.
            mResult.clear();
            mResult.add(image.path);
            done();
            return;
        }
        // A tap on a chosen picture unchooses it, and a new picture is refused once nine are
        // chosen: a tenth tap shows the toast, leaves mResult at nine and leaves the adapter
        // unchanged.
        if (mResult.contains(image.path)) {
            mResult.remove(image.path);
        } else if (mResult.size() >= MAX_COUNT) {
            ToastUtils.showShort(getActivity(), R.string.photo_picker_max);
            return;
        } else {
            mResult.add(image.path);
        }
        // Reached only after mResult has changed, so the adapter's mark toggles in step with the
        // list.
        mAdapter.select(image);
    }

    /** Returns the picked paths to the caller and closes the picker. */
    public void done() {
        // The list may be empty if done() runs before anything is chosen.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, mResult));
        getActivity().finish();
    }
}
