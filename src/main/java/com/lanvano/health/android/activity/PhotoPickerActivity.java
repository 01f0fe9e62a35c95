package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.fragment.camera.PhotoPickerFragment;
import com.lanvofen.sector.s03.R;

/**
 * The photo picker that utils.PhotoPicker starts for result: it hosts PhotoPickerFragment with
 * this intent's extras, and returns RESULT_OK with "select_result", the picked paths. In multi
 * mode the done button returns the selection.
 */
public class PhotoPickerActivity extends BaseActivity {

    private PhotoPickerFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        initTitleBar(R.string.photo_picker_title);
        mFragment = (PhotoPickerFragment) getFragmentManager().findFragmentById(R.id.container);
        if (mFragment == null) {
            mFragment = new PhotoPickerFragment();
            mFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();
        }
        View commit = findViewById(R.id.commit_btn);
        commit.setVisibility(getIntent().getBooleanExtra(PhotoPickerFragment.EXTRA_SINGLE, false) ? View.GONE : View.VISIBLE);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.done();
            }
        });
    }
}
