/*
 * Full-screen pager over a list of images with two modes, chosen by EXTRA_FLAG. In choose mode the
 * list arrives as serialized PhotoPickerImage objects. A checkbox adds or removes the current
 * image's path in resultList, up to EXTRA_DEFAULT_COUNT, and the commit button returns that list
 * as "select_result". In browse mode the path strings are wrapped into PhotoPickerImage and the
 * selection bar is hidden. With EXTRA_IMAGE_SAVE set, the button becomes "save", which downloads
 * the current image and adds it to the media store. updateDoneStatus keeps the checkbox and button
 * in step with each page.
 */
package com.lanvano.health.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.PhotoPagerAdapter;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.HackyViewPager;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;
import com.lanvofen.sector.s03.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, PhotoPagerAdapter.onPagerItemClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "PhotoPagerActivity";
    public static final String EXTRA_IMAGE_LIST = "image_list";
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    // 默认最大选择数
    public static final String EXTRA_DEFAULT_COUNT = "default_count";
    // 当前显示已选
    public static final String EXTRA_SELECT_LIST = "select_list";
    // 是否来自图片选择界面，否则为浏览
    public static final String EXTRA_FLAG = "_flag";
    /**
     * Has effect only in browse mode, where it shows the button as a save button.
     */
    public static final String EXTRA_IMAGE_SAVE = "extra_image_save";
    public static final int FLAG_BROWSE = 0;
    public static final int FLAG_CHOOSE = 1;
    private HackyViewPager mViewPager;
    private PhotoPagerAdapter mAdapter;
    private TextView tvSerialNumber;
    private Button btnCommit;
    private CheckBox cboxSelect;
    private View titleLayout;
    private View selectLayout;
    private List<PhotoPickerImage> mImages;
    /**
     * Upper limit on resultList size. It is replaced by EXTRA_DEFAULT_COUNT when that extra is
     * present.
     */
    private int mDefaultCount = 9;
    private int mFlag = FLAG_BROWSE;
    /**
     * Paths of the chosen images, seeded from EXTRA_SELECT_LIST. This is the list returned on
     * commit.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private boolean isSvaePhoto = false;
    /**
     * Page index used by the save action. It is kept in step by onPageSelected and initialized in
     * onCreate.
     */
    private int CurrentImagePostion = 0;
    /**
     * Created at the end of onCreate on the main thread, so download results are handled on the
     * main thread.
     */
    private MyHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivyt_photo_pager);
        setStatusBarHeight();
        mFlag = getIntent().getIntExtra(EXTRA_FLAG, FLAG_BROWSE);
        isSvaePhoto = getIntent().getBooleanExtra(EXTRA_IMAGE_SAVE, false);
        if (mFlag == FLAG_CHOOSE) {
            // Unchecked cast of the serialized extra. The caller must put a list of
            // PhotoPickerImage under this key.
            mImages = (List<PhotoPickerImage>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        } else {
            // 从浏览进入
            ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
            if (images != null) {
                List<PhotoPickerImage> pickerImages = new ArrayList<>();
                for (String image : images) {
                    // Each path is passed as both of the first two constructor arguments, with 0
                    // as the third.
                    pickerImages.add(new PhotoPickerImage(image, image, 0));
                }
                mImages = pickerImages;
            }
        }

        int currentItem = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        mDefaultCount = getIntent().getIntExtra(EXTRA_DEFAULT_COUNT, 9);

        // The local list shadows the field. Its entries are copied into the field instead of
        // replacing it, so the field is never null.
        ArrayList<String> resultList = getIntent().getStringArrayListExtra(EXTRA_SELECT_LIST);
        if (resultList != null && resultList.size() > 0) {
            this.resultList.addAll(resultList);
        }
        titleLayout = findViewById(R.id.title_layout);
        selectLayout = findViewById(R.id.selected_layout);
        titleLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);

        findViewById(R.id.back_iv).setOnClickListener(this);
        tvSerialNumber = (TextView) findViewById(R.id.serial_number_tv);
        if (mImages != null) {
            int size = mImages.size();
            // The counter is 1-based. For example, item 0 of 5 images shows "1/5".
            tvSerialNumber.setText((currentItem + 1) + "/" + size);
        }
        btnCommit = (Button) findViewById(R.id.commit_btn);
        btnCommit.setOnClickListener(this);
        cboxSelect = (CheckBox) findViewById(R.id.selected_cbox);
        // setChecked calls from updateDoneStatus also fire this listener. Because they only mirror
        // resultList, the contains checks make that call change nothing.
        cboxSelect.setOnCheckedChangeListener(this);

        if (mFlag == FLAG_BROWSE) {
            btnCommit.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        } else if (mFlag == FLAG_CHOOSE) {
            btnCommit.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
        }

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mAdapter = new PhotoPagerAdapter(Glide.with(this), mImages);
        mAdapter.setListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentItem);
        // The listener is added below, so onPageSelected does not see the start item.
        CurrentImagePostion = currentItem;
        mViewPager.addOnPageChangeListener(this);

        updateDoneStatus(currentItem);
        mHandler = new MyHandler();
    }

    /**
     * With a non-empty selection, the checkbox reflects whether this page's path is chosen and the
     * button shows the done label with count and limit. For example, 3 chosen with a limit of 9
     * formats with 3 and 9. With an empty selection, only the plain done label is shown. In browse
     * mode with saving enabled, the save label then overrides both.
     */
    @SuppressLint("StringFormatInvalid")
    private void updateDoneStatus(int position) {
        String path = mImages.get(position).path;
        if (resultList != null && resultList.size() > 0) {
            cboxSelect.setChecked(resultList.contains(path));
            int count = resultList.size();
            btnCommit.setText(getString(R.string.mis_action_button_string,
                    getString(R.string.mis_action_done), count, mDefaultCount));
        } else {
            btnCommit.setText(R.string.mis_action_done);
            cboxSelect.setChecked(false);
        }

        if (isSvaePhoto && mFlag == FLAG_BROWSE) {
            btnCommit.setVisibility(View.VISIBLE);
            btnCommit.setText(R.string.save);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mImages != null) {
            int size = mImages.size();
            tvSerialNumber.setText((position + 1) + "/" + size);
            CurrentImagePostion = position;
        }

        updateDoneStatus(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.commit_btn:
                // The button's visible text decides the action: if it equals the save string, the
                // current image is downloaded; otherwise the selection is returned and the screen
                // closes.
                String text = ((Button) v).getText().toString();
                if (!TextUtils.isEmpty(text) && text.equals(getString(R.string.save))) {
                    downloadImagePhoto(mImages.get(CurrentImagePostion).path);
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select_result", resultList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Tapping an image toggles the bars. The selection bar comes back only in choose mode, so
     * browse mode keeps it hidden.
     */
    @Override
    public void onItemClick(ViewGroup container, View view, int position) {
        if (titleLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            if (mFlag == FLAG_CHOOSE) {
                selectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Works on the pager's current item. When the limit is reached, for example 9 of 9, the box is
     * unchecked again. That call re-enters with isChecked false, and because the path is not in
     * the list nothing else happens.
     */
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        int position = mViewPager.getCurrentItem();
        String path = mImages.get(position).path;
        if (isChecked) {
            if (!resultList.contains(path)) {
                if (resultList.size() < mDefaultCount) {
                    resultList.add(path);
                    updateDoneStatus(position);
                } else {
                    cboxSelect.setChecked(false);
                }
            }
        } else {
            if (resultList.contains(path)) {
                resultList.remove(path);
                updateDoneStatus(position);
            }
        }
    }

    /**
     * The download result is passed to mHandler as a message: arg1 0 carries the saved path in
     * obj, and arg1 1 marks a failure. Progress updates are ignored.
     */
    private void downloadImagePhoto(String imageUrl) {
        DownladManager.getInstance(mContext).downloadFile(imageUrl, new DownladManager.FileCacheManagerDownLoadListener() {
            @Override
            public void onDownLoadSucceed(String path) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = 0;
                    msg.obj = path;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onDonwLoading(int percent) {

            }

            @Override
            public void onDownLoadFailure() {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Non-static inner class that runs on the looper of the thread that created it. On success it
     * shows a toast, inserts the file into the media store and broadcasts a scan request for its
     * file path. On failure it only shows a toast.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.arg1 == 0) {
                ToastUtils.showShort(mContext, R.string.download_success);
                String path = (String) msg.obj;

                try {
                    // A FileNotFoundException is only printed. The success toast has already been
                    // shown and the scan broadcast still goes out.
                    MediaStore.Images.Media.insertImage(getContentResolver(), path, null, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                //通知相册更新
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            } else {
                ToastUtils.showShort(mContext, R.string.download_fail);
            }
        }
    }
}
