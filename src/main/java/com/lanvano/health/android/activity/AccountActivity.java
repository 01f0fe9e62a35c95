/*
 * Shows the signed-in user's profile (avatar, nickname, birthday, sex, height, weight, step
 * length) from the UserBean singleton and lets each row be edited in a dialog or picker.
 * Confirming an edit usually updates the row's label, pushes all labels to the bracelet through
 * sendSyncBroad, and passes the single changed field to saveUserInfo. saveUserInfo sends that
 * field to the server, or skips the server for a guest, and then savePersionInfoSucc writes it
 * into UserBean and local storage. A new avatar takes a longer path: picker result, Luban
 * compression, uploadFile, and then saveUserInfo with the returned URL. The handlers share the
 * isGZ unit mode, the scratch field value and mLocImagePath, and sendSyncBroad reads the
 * TextViews, so a label must be updated before the sync call.
 */
package com.lanvano.health.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SexMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.PhotoPicker;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvano.health.android.utils.luban.Luban;
import com.lanvano.health.android.utils.luban.OnCompressListener;
import com.lanvano.health.android.view.ChoiceDateDailog;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lanvano.health.android.view.MultiLayoutRadioGroup;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method handles every editable row, switching on the clicked view's id.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These codes also act as field selectors in saveUserInfo and savePersionInfoSucc. Within this
     * class only REQUEST_IMAGE is passed to an activity launch; the other codes appear in
     * onActivityResult branches that read a "_result" extra.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_NAME = 2;
    private static final int REQUEST_HEIGHT = 5;
    private static final int REQUEST_WEIGHT = 6;
    private static final int REQUEST_WALKUNIT = 7;
    private static final int REQUEST_BIRTHDAY = 3;
    private static final int REQUEST_SEX = 4;
    private TextView tvSex, tvHeight, tvWeight, nickName, tvBirthday, tvStepLen, tvHeightUnit, tvWeightUnit;
    private CircleImageView userHead;
    /**
     * Scratch string written by dialog OK handlers and by the wheel scroll listeners; every OK
     * handler assigns it again before reading it.
     */
    private String value;
    /**
     * Broadcast actions sent by savePersionInfoSucc once an avatar or nickname change is
     * committed; CONFIG_AVATAR is the SPUtils key that stores the avatar URL.
     */
    public static final String ACTION_USER_AVATAR = "action_avatar_change";
    public static final String ACTION_USER_NICKNAME = "action_nickname_change";
    public static final String CONFIG_AVATAR = "avatar";
    /**
     * True when the stored "key_gy_zhi_switch" setting is 0. Then values are shown and picked in
     * cm/kg; otherwise in ft/lb, converted back to metric before saving. It is read once in
     * onCreate, so a change to the setting is not picked up while this screen is open.
     */
    private boolean isGZ;
    /**
     * Absolute path of the last Luban-compressed avatar file; it is deleted when the next image is
     * picked, so at most one compressed copy is kept from this screen.
     */
    private String mLocImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Must be read before setupView, which chooses the unit formatting from it.
        isGZ = Settings.bracelet().getInt("key_gy_zhi_switch", 0) == 0;
        initTitleBar(R.string.personal_details);
        // initView has to run before setupView, because setupView writes into the views that
        // initView finds.
        initView();
        setupView();
    }

    private void initView() {
        userHead = (CircleImageView) findViewById(R.id.device_head_iv);
        nickName = (TextView) findViewById(R.id.tv_nick_name1);
        tvBirthday = (TextView) findViewById(R.id.tv_age);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvStepLen = (TextView) findViewById(R.id.tv_steplen);
        tvHeightUnit = (TextView) findViewById(R.id.height_unit_tv);
        tvWeightUnit = (TextView) findViewById(R.id.weight_unit_tv);

        findViewById(R.id.device_head_iv).setOnClickListener(this);
        findViewById(R.id.nick_name_rl).setOnClickListener(this);
        findViewById(R.id.age_rl).setOnClickListener(this);
        findViewById(R.id.sex_rl).setOnClickListener(this);
        findViewById(R.id.height_rl).setOnClickListener(this);
        findViewById(R.id.weight_rl).setOnClickListener(this);
        findViewById(R.id.steplen_rl).setOnClickListener(this);
    }

    private void setupView() {
        // The fallback text is a real label value, so the nickname dialog pre-fills it when no
        // name is stored.
        if (!TextUtils.isEmpty(UserBean.getInstance().userName)) {
            nickName.setText(UserBean.getInstance().userName);
        } else {
            nickName.setText("SECTOR S-03");
        }
        // The stored birthday is parsed by DateUtils.parseYMDToDate and shown as dd/MM/yyyy. The
        // 01/01/1990 fallback matches the date the birthday picker opens on.
        String birth = UserBean.getInstance().birthday;
        if (!TextUtils.isEmpty(birth)) {
            tvBirthday.setText(getDateString(birth));
        } else {
            tvBirthday.setText("01/01/1990");
        }
        // A local picked-image path saved under "imagePath" wins over the server photoUrl, so the
        // new photo shows even before its upload finishes. Glide shows default_avatar if loading
        // fails.
        String imagePath = SPUtils.getStringValue(this, "imagePath");
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(mContext).load(imagePath).error(R.mipmap.default_avatar).into(userHead);
        } else {
            Glide.with(mContext).load(UserBean.getInstance().photoUrl).error(R.mipmap.default_avatar).into(userHead);
        }
        // Only the exact string "1" means male; null, "0" or any other value shows female.
        tvSex.setText("1".equals(UserBean.getInstance().sex) ? R.string.male : R.string.female);
        // Stored height and weight are metric. In imperial mode they are converted with
        // cmToFT/kgToLB, the same formatting the height and weight dialogs use for their wheel
        // entries, so indexOf can find the label there. The unit labels are set only in this
        // branch; in metric mode the layout's own text stays.
        if (isGZ) {
            tvHeight.setText(UserBean.getInstance().height);
            tvWeight.setText(UserBean.getInstance().weight);
        } else {
            tvHeight.setText(ContextUtil.cmToFT(ContextUtil.toInt(UserBean.getInstance().height)));
            tvHeightUnit.setText("ft");
            tvWeight.setText(ContextUtil.kgToLB(ContextUtil.toInt(UserBean.getInstance().weight)));
            tvWeightUnit.setText("lb");
        }
        // Shown as stored; sendSyncBroad later reads it back with Integer.parseInt.
        tvStepLen.setText(UserBean.getInstance().stepLen);
    }

    /**
     * Reformats a stored birthday for display. For example, a value parsed as 17 May 1990 becomes
     * "17/05/1990". If parsing throws, the input is returned unchanged, so the label can hold the
     * raw stored text.
     */
    private String getDateString(String birth) {
        String date = "";
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").format(DateUtils.parseYMDToDate(birth));
        } catch (Exception e) {
            date = birth;
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_head_iv:
                // Opens a single-image picker with a camera option; the chosen path arrives in
                // onActivityResult under REQUEST_IMAGE.
                PhotoPicker.create()
                        .showCamera(true)
                        .single()
                        .start(this, REQUEST_IMAGE);
                break;
            case R.id.nick_name_rl:
                // The current label text, including the fallback name, becomes the editor's
                // starting text.
                showNicknameDialog(nickName.getText().toString());
                break;
            case R.id.age_rl:
                showChoiceDateDailog();
                break;
            case R.id.sex_rl:
                showSexPicker();
                break;
            case R.id.height_rl:
                showHeightDialog();
                break;
            case R.id.weight_rl:
                showWeightDialog();
                break;
            case R.id.steplen_rl:
                showStepLenDialog();
                break;
        }
    }

    /**
     * An empty entry shows a toast and leaves the dialog open. Unlike the other rows, the nickname
     * label is not changed here: savePersionInfoSucc sets it only after the server accepts the
     * name, or straight away for a guest.
     */
    private void showNicknameDialog(final String nick) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_nickname, null);
        final Button dialog_ok_btn = (Button) view.findViewById(R.id.dialog_ok_btn);
        Button dialog_cancel_btn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(R.string.update_nick);
        final EditText etNick = (EditText) view.findViewById(R.id.dialog_msg_ed);
        etNick.setText(nick);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog dialog = builder.setView(view).create();
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value = etNick.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.showLong(mContext, R.string.nick_isempty);
                    return;
                }
                // The nickname is not part of the bracelet Person, so this call resends only the
                // other labels.
                sendSyncBroad();
                saveUserInfo(REQUEST_NAME, value);
                dialog.dismiss();
            }
        });
        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The wheel holds the strings "30" to "200", so index i stands for the value i + 30. A label
     * of "75", for example, opens at index 45.
     */
    private void showStepLenDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button dialog_ok_btn = (Button) view.findViewById(R.id.dialog_ok_btn);
        Button dialog_cancel_btn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.step_length));
        final LoopView loopView = (LoopView) view.findViewById(R.id.loopView);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog dialog = builder.setView(view).create();

        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 30; i <= 200; i++) {
            list.add(String.valueOf(i));
        }
        // Stops the wheel from wrapping from the last entry back to the first.
        loopView.setNotLoop();
        loopView.setItems(list);  // 设置原始数据
        try {
            // A non-numeric label makes parseInt throw; the exception is caught and the wheel
            // keeps its default position.
            int initPosition = Integer.parseInt(tvStepLen.getText().toString()) - 30;
            loopView.setCurrentPosition(initPosition); // 初始化时显示的数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getSelectedItem returns an index, so 30 is added back; index 45 gives "75".
                value = String.valueOf(loopView.getSelectedItem() + 30);
                // The label is set before sendSyncBroad because that method reads the step length
                // from tvStepLen.
                tvStepLen.setText(value);
                //蓝牙同步用户最新信息
                sendSyncBroad();
                saveUserInfo(REQUEST_WALKUNIT, value);
                dialog.dismiss();
            }
        });
        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 显示体重dialog
     */
    private void showWeightDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button dialog_ok_btn = (Button) view.findViewById(R.id.dialog_ok_btn);
        Button dialog_cancel_btn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(String.format("%s(%s)", getString(R.string.weight), isGZ ? "kg" : "lb"));
        final LoopView loopView = (LoopView) view.findViewById(R.id.loopView);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog dialog = builder.setView(view).create();

        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 30; i <= 200; i++) {
            if (isGZ) list.add(String.valueOf(i));
            else list.add(ContextUtil.kgToLB(i));
        }
        loopView.setNotLoop();
        // This listener stores a kilogram number taken from the index, but the OK handler replaces
        // value with the list entry before using it.
        loopView.setListener(new OnItemSelectedListener() { // 滚动监听
            @Override
            public void onItemSelected(int index) {
                value = String.valueOf(index + 30);
            }
        });
        loopView.setItems(list);  // 设置原始数据
        try {
            // The start position is found by exact text match with the label. indexOf returns -1
            // when the label text is not among the entries.
            int initPosition = list.indexOf(tvWeight.getText().toString());
            loopView.setCurrentPosition(initPosition); // 初始化时显示的数据
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // value is the entry text in the display unit; in metric mode index 40 gives "70".
                value = list.get(loopView.getSelectedItem());
                tvWeight.setText(value);
                //蓝牙同步用户最新信息
                sendSyncBroad();

                // The label keeps the display unit, but the saved value is always kilograms: an
                // imperial entry goes back through lbToKG, which keeps UserBean metric.
                saveUserInfo(REQUEST_WEIGHT, isGZ ? value : ContextUtil.lbToKG(ContextUtil.toFloat(value)));
                dialog.dismiss();
            }
        });

        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示身高dialog
     */
    private void showHeightDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button dialog_ok_btn = (Button) view.findViewById(R.id.dialog_ok_btn);
        Button dialog_cancel_btn = (Button) view.findViewById(R.id.dialog_cancel_btn);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(String.format("%s(%s)", getString(R.string.height), isGZ ? "cm" : "ft"));
        final LoopView loopView = (LoopView) view.findViewById(R.id.loopView);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog dialog = builder.setView(view).create();

        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 100; i <= 240; i++) {
            if (isGZ) list.add(String.valueOf(i));
            else list.add(ContextUtil.cmToFT(i));
        }
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() { // 滚动监听
            @Override
            public void onItemSelected(int index) {
                value = String.valueOf(index + 100);
            }
        });
        loopView.setItems(list);  // 设置原始数据
        try {
            int initPosition = list.indexOf(tvHeight.getText().toString());
            loopView.setCurrentPosition(initPosition); // 初始化时显示的数据
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Takes the displayed entry text, not the index-based value set by the scroll
                // listener.
                value = list.get(loopView.getSelectedItem());

                tvHeight.setText(value);
                //蓝牙同步用户最新信息
                sendSyncBroad();
                saveUserInfo(REQUEST_HEIGHT, isGZ ? value : ContextUtil.ftToCM(ContextUtil.toFloat(value)));
                dialog.dismiss();
            }
        });

        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示选择性别的dialog
     */
    private void showSexPicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null);
        final MultiLayoutRadioGroup radioGroup = (MultiLayoutRadioGroup) view.findViewById(R.id.raido_group);
        if (getString(R.string.male).equals(tvSex.getText().toString())) radioGroup.check(R.id.male_rb);
        else radioGroup.check(R.id.fowle_rb);
        Button dialog_ok_btn = (Button) view.findViewById(R.id.dialog_ok_btn);
        Button dialog_cancel_btn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog dialog = builder.setView(view).create();
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //男
                if (radioGroup.getCheckedRadioButtonId() == R.id.male_rb) {
                    // The label is set first because sendSyncBroad builds the bracelet's sex from
                    // tvSex.
                    tvSex.setText(R.string.male);
                    // "1" is male and "0" is female, the same coding setupView reads back.
                    saveUserInfo(REQUEST_SEX, "1");
                    sendSyncBroad();
                    //女
                } else {
                    tvSex.setText(R.string.female);
                    saveUserInfo(REQUEST_SEX, "0");
                    sendSyncBroad();
                }
                dialog.dismiss();
            }
        });
        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the birthday picker as an anonymous subclass that overrides how the chosen date is
     * saved and how the initial date is set.
     */
    private void showChoiceDateDailog() {
        new ChoiceDateDailog(this, R.string.birthday) {
            @Override
            protected void onChoiceDuration(String start, String midQuarter, String end) {
                // The three picker parts are joined with dashes in the order they arrive, and that
                // string is what gets stored. getDateString reformats it for the label.
                String dateString = String.format("%s-%s-%s", start, midQuarter, end);
                tvBirthday.setText(getDateString(dateString));
                saveUserInfo(REQUEST_BIRTHDAY, dateString);
                // Runs after the label is set, because the bracelet age is computed from
                // tvBirthday.
                sendSyncBroad();
            }

            @Override
            protected void initValue() {
                super.initValue();
                // The label is dd/MM/yyyy, so the split parts are read in reverse: "17/05/1990"
                // opens the picker at (1990, 5, 17).
                String label = tvBirthday.getText().toString();
                if (!TextUtils.isEmpty(label)) {
                    String[] values = label.split("/");
                    if (values != null && values.length >= 3) {
                        datePicker.setSelectedItem(Integer.parseInt(values[2]), Integer.parseInt(values[1]), Integer.parseInt(values[0]));
                    }
                } else {
                    datePicker.setSelectedItem(1990, 1, 1);
                }
            }
        }.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                if (data != null) {
                    // The picker returns a list of paths; with single selection only the first one
                    // is used.
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");
                    if (images != null && !images.isEmpty()) {
                        String locImagePath = images.get(0);
                        // Removes the compressed file from the previous pick before the new image
                        // replaces it.
                        PathUtil.deleteFile(mLocImagePath);
                        // The uncompressed local path is saved for setupView's preview straight
                        // away, whether or not the later upload succeeds.
                        SPUtils.put(this, "imagePath", locImagePath);
                        DebugLogger.d("AccountActivity", "mLocImagePath:" + mLocImagePath);
                        DebugLogger.d("AccountActivity", "imagePath:" + locImagePath);
                        Glide.with(mContext).load(locImagePath).into(userHead);


                        // 压缩
                        Luban.get(this)
                                .load(locImagePath)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        String filePath = file.getAbsolutePath();
                                        DebugLogger.d(TAG, "Luban_onSuccess:" + filePath);
                                        // The compressed file is kept so the next pick can delete
                                        // it, and it is the file that gets uploaded.
                                        mLocImagePath = filePath;
                                        uploadFile(mLocImagePath);
                                    }

                                    @Override
                                    public void onStart() {
                                        DebugLogger.d(TAG, "Luban_onStart");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        DebugLogger.d(TAG, "Luban_onError");
                                        // Compression failure shows a toast, but the local preview
                                        // and the saved "imagePath" stay in place.
                                        ToastUtils.showLong(mContext, R.string.send_fail);
                                    }
                                }).launch();
                    }
                }
            } else if (requestCode == REQUEST_NAME) {
                // The nickname label is updated later by savePersionInfoSucc, not in this branch.
                saveUserInfo(REQUEST_NAME, data.getStringExtra("_result"));
            } else if (requestCode == REQUEST_BIRTHDAY) {
                if (data != null) {
                    String result = data.getStringExtra("_result");
                    tvBirthday.setText(getDateString(result));
                    int year = ContextUtil.toInt(result.substring(0, result.length()));
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                }
            } else if (requestCode == REQUEST_SEX) {
                if (data != null) {
                    // The "_result" extra holds a radio button id; 10 is the fallback when the
                    // extra is missing, and any id other than male_rb is treated as female.
                    if (data.getIntExtra("_result", 10) == R.id.male_rb) {
                        tvSex.setText(R.string.male);
                        sendSyncBroad();
                        saveUserInfo(REQUEST_SEX, "1");
                    } else {
                        tvSex.setText(R.string.female);
                        sendSyncBroad();
                        saveUserInfo(REQUEST_SEX, "0");
                    }
                }
            } else if (requestCode == REQUEST_HEIGHT) {
                // The result string is shown and saved as it is, with no unit conversion.
                String realHeight = data.getStringExtra("_result");
                tvHeight.setText(realHeight);
                sendSyncBroad();
                saveUserInfo(REQUEST_HEIGHT, realHeight);
            } else if (requestCode == REQUEST_WEIGHT) {
                String realWeight = data.getStringExtra("_result");
                tvWeight.setText(realWeight);
                sendSyncBroad();
                saveUserInfo(REQUEST_WEIGHT, realWeight);
            }
        }
    }

    /**
     * 同步个人信息到手环
     */
    private void sendSyncBroad() {
        try {
            if (BraceletManager.getManager().getCmdSender() != null) {
                Person person = new Person();
                person.setSex(tvSex.getText().equals(getString(R.string.male)) ? SexMode.MALE : SexMode.FEMALE);
                // An empty label gives age 0. Otherwise the dd/MM/yyyy label is parsed and turned
                // into an age by DateUtils.getAge.
                int age = TextUtils.isEmpty(tvBirthday.getText()) ? 0 : DateUtils.getAge(DateUtils.parseDMYToDate(tvBirthday.getText().toString()));
                int stride = TextUtils.isEmpty(tvStepLen.getText()) ? 0 : Integer.parseInt(tvStepLen.getText().toString());
                int height = 0;
                String temp = tvHeight.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    // Imperial labels are converted back to cm and kg so the bracelet always gets
                    // metric whole numbers, matching the values that saveUserInfo stores.
                    height = ContextUtil.toInt(isGZ ? temp : ContextUtil.ftToCM(ContextUtil.toFloat(temp)));
                }
                int weight = 0;
                temp = tvWeight.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    weight = ContextUtil.toInt(isGZ ? temp : ContextUtil.lbToKG(ContextUtil.toFloat(temp)));
                }

                person.setAge(age);
                person.setWalkUnit(stride);
                person.setHeight(height);
                person.setWeight(weight);

                BraceletManager.getManager().getCmdSender().setPersonInfo(person);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads the compressed avatar under the "p_appPic" name for the current user. A JSON
     * response with retCode "0" supplies the "url" that saveUserInfo stores as photoId. Non-string
     * responses are ignored, and malformed JSON is only printed.
     */
    private void uploadFile(String imagePath) {
        String userid = UserBean.getInstance().userid;
        NetWorkManager.getInstance().upload("p_appPic", imagePath, userid, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof String) {
                    String response = (String) o;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String retCode = jsonObject.optString("retCode");

                        // Any retCode other than "0", including a missing one, counts as failure.
                        if (!"0".equals(retCode)) {
                            ToastUtils.showLong(mContext, R.string.send_fail);
                            return;
                        }
                        String picUrl = jsonObject.optString("url");
                        saveUserInfo(REQUEST_IMAGE, picUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError e) {
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        });

    }

    /**
     * Puts the one changed field into a map under its server key; an unknown from value leaves the
     * map without a field. A guest (userid empty or "0") skips the server and commits locally at
     * once. Otherwise the update succeeds only on retCode "0"; another retCode shows the server
     * message, and a null response or bad JSON does nothing.
     */
    public void saveUserInfo(final int from, final String value) {
        HashMap<String, String> map = new HashMap<>();
        switch (from) {
            case REQUEST_IMAGE:
                map.put("photoId", value);
                break;
            case REQUEST_NAME:
                map.put("nickName", value);
                break;
            case REQUEST_BIRTHDAY:
                map.put("birthday", value);
                break;
            case REQUEST_SEX:
                map.put("sex", value);
                break;
            case REQUEST_HEIGHT:
                map.put("height", value);
                break;
            case REQUEST_WEIGHT:
                map.put("weight", value);
                break;
            case REQUEST_WALKUNIT:
                map.put("steplen", value);
                break;
        }
        // The guest check comes after the map is built, but a guest never uses the map.
        if (TextUtils.isEmpty(UserBean.getInstance().userid) || "0".equals(UserBean.getInstance().userid)) {
            //游客
            savePersionInfoSucc(from, value);
            return;
        }
        map.put("userId", String.valueOf(UserBean.getInstance().userid));
        // The package name goes with every update together with the user id.
        map.put("appPackName", getPackageName());
        NetWorkManager.getInstance().update(map, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) o);
                        String retCode = jsonObject.optString("retCode");
                        String msg = jsonObject.optString("message");
                        if ("0".equals(retCode)) {
                            // Only a confirmed server update changes UserBean and local storage,
                            // so setupView in onFail shows the last accepted values.
                            savePersionInfoSucc(from, value);
                        } else {
                            ToastUtils.showLong(mContext, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError e) {
                // The screen and the bracelet already show the new value: both go back to the
                // stored profile.
                setupView();
                sendSyncBroad();
                ToastUtils.showLong(mContext, R.string.update_fail);
            }
        });
    }

    /**
     * Copies the accepted value into the matching UserBean field; height and weight arrive here
     * already in metric. An avatar URL is also saved under CONFIG_AVATAR and announced with
     * ACTION_USER_AVATAR. A nickname also updates its label and sends ACTION_USER_NICKNAME.
     */
    private void savePersionInfoSucc(int from, String value) {
        switch (from) {
            case REQUEST_IMAGE:
                UserBean.getInstance().photoUrl = value;
                SPUtils.setStringValue(getApplicationContext(), CONFIG_AVATAR, value);
                sendBroadcast(new Intent(ACTION_USER_AVATAR));/* 更新头像 */
                break;
            case REQUEST_NAME:
                UserBean.getInstance().userName = value;
                nickName.setText(value);
                sendBroadcast(new Intent(ACTION_USER_NICKNAME));
                break;
            case REQUEST_BIRTHDAY:
                UserBean.getInstance().birthday = value;
                break;
            case REQUEST_SEX:
                UserBean.getInstance().sex = value;
                break;
            case REQUEST_HEIGHT:
                UserBean.getInstance().height = value;
                break;
            case REQUEST_WEIGHT:
                UserBean.getInstance().weight = value;
                break;
            case REQUEST_WALKUNIT:
                UserBean.getInstance().stepLen = value;
                break;
        }
        // 将更新写入到本地
        Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
        ToastUtils.showSuccShort(mContext, R.string.save_user_info_success);
        //更新本地缓存
        UserTempData.cacheUserBean(mContext);
    }
}
