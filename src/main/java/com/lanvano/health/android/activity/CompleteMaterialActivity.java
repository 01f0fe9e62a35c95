/*
 * Runs a three-page profile form and sends the result to the server. curStep selects which of the
 * three layouts is visible. The next button checks the current page through checkCurStepCompleted
 * and then moves forward, while the title-bar back action and the hardware back key move back a
 * page. On the last page the button does not move forward but calls updateUserInfo, which posts
 * the form values; on a retCode of "0" it copies them into the UserBean singleton and closes the
 * activity. Tapping the avatar starts a separate chain (pick, show, compress with Luban, upload)
 * that leaves the returned URL in headUrl for that final request.
 */
package com.lanvano.health.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.PhotoPicker;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.luban.Luban;
import com.lanvano.health.android.utils.luban.OnCompressListener;
import com.lanvano.health.android.view.BaseScaleView;
import com.lanvano.health.android.view.ChoiceDateDailog;
import com.lanvano.health.android.view.HorizontalScaleScrollView;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteMaterialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Containers for the three form pages; shangeStepView shows exactly one of them for steps 1 to
     * 3.
     */
    private View step1_layout,step2_layout,step3_layout;
    private Button next_btn;
    /**
     * Current page number, 1 to 3; shangeStepView writes it on every call so it matches the
     * visible layout.
     */
    private int curStep = 1;

    private EditText nick_name_et;
    /**
     * height_tv and weight_tv are filled by the scale listeners and are the source of the height
     * and weight that updateUserInfo sends.
     */
    private TextView birthday_tv,weight_tv,height_tv;
    private RadioGroup sex_radio_group;
    private HorizontalScaleScrollView selected_height_view;
    private HorizontalScaleScrollView selected_weight_view;
    private ImageView ivHead;
    /**
     * URL returned by the avatar upload; it stays null until an upload answers with retCode "0",
     * and photoId is only sent when it is non-empty.
     */
    private String headUrl;
 /**
  * Path of the last compressed avatar file; it is passed to PathUtil.deleteFile before the next
  * picked photo is compressed.
  */
 private String mLocImagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_material);
        step1_layout = findViewById(R.id.step1_layout);
        step2_layout = findViewById(R.id.step2_layout);
        step3_layout = findViewById(R.id.step3_layout);
        next_btn = (Button) findViewById(R.id.next_btn);
        // Called before the form fields are looked up; it only uses the three layouts, the button
        // and the title bar, and those are already found above.
        shangeStepView(curStep);
        nick_name_et = (EditText) findViewById(R.id.nick_name_et);
        birthday_tv = (TextView) findViewById(R.id.birthday_tv);
        sex_radio_group = (RadioGroup) findViewById(R.id.sex_radio_group);
        height_tv = (TextView) findViewById(R.id.height_tv);
        weight_tv = (TextView) findViewById(R.id.weight_tv);
        selected_height_view = (HorizontalScaleScrollView) findViewById(R.id.selected_height_view);
        selected_weight_view = (HorizontalScaleScrollView) findViewById(R.id.selected_weight_view);
        // The scales report whole numbers while scrolling, so the text sent is whatever value was
        // last scrolled to, for example "170".
        selected_height_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int value) {
                height_tv.setText(String.format("%d", value));
            }
        });
        selected_weight_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int value) {
                weight_tv.setText(String.format("%d", value));
            }
        });

        next_btn.setOnClickListener(this);
        // Male is checked by default, so the sex sent is 1 unless the user picks the other button.
        sex_radio_group.check(R.id.sex_male_btn);
        birthday_tv.setOnClickListener(this);
        ivHead = (ImageView) findViewById(R.id.user_head_iv);
        ivHead.setOnClickListener(this);
    }

    /**
     * Rebuilds the title bar with the step number formatted into R.string.complete_material, shows
     * only that step's layout, and labels the button finish on step 3. The title-bar listener
     * decrements curStep before passing it back in, so from step 3 a tap shows step 2, and on step
     * 1 it does nothing. Steps outside 1 to 3 would change only the title, the back-button call
     * and curStep.
     */
    private void shangeStepView(int step){
        initTitleBar(getString(R.string.complete_material, String.format("%d", step)),new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curStep > 1) {
                    shangeStepView(--curStep);
                }
            }
        });
        // hideOrShowBackbtn receives true only on step 1 and false on steps 2 and 3.
        if(step > 1){
            hideOrShowBackbtn(false);
        }else{
            hideOrShowBackbtn(true);
        }
        // Set here as well as by the callers' ++ and --, so curStep is correct even when a literal
        // such as the initial 1 is passed.
        curStep = step;
        switch (step){
            case 1:
                step1_layout.setVisibility(View.VISIBLE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            case 2:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.VISIBLE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            case 3:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.VISIBLE);
                next_btn.setText(R.string.finish);
                break;
        }
    }
    /**
     * Returns true only when the caller should move to the next page. Step 1 needs a non-empty
     * nickname and step 2 a chosen birthday; each shows a toast when the value is missing. Step 3
     * never moves forward: it starts the profile update and returns false, so pressing finish
     * never pushes curStep to 4.
     */
    private boolean checkCurStepCompleted(){
        switch (curStep){
            case 1:
                if(TextUtils.isEmpty(nick_name_et.getText().toString())){
                    ToastUtils.showShort(getApplicationContext(),R.string.entry_nickname);
                    return false;
                }
                break;
            case 2:
                if(TextUtils.isEmpty(birthday_tv.getText().toString())){
                    ToastUtils.showShort(getApplicationContext(),R.string.hint_birthday);
                    return false;
                }
                break;
            case 3:
                updateUserInfo();
                return false;
        }
        return true;
    }
    /**
     * The dialog's year, month and day strings are joined with hyphens, so "1990", "5", "12" gives
     * "1990-5-12". This text is both what step 2 checks and the birthday that is sent.
     */
    private void showChoiceDateDailog(){
        ChoiceDateDailog choiceDateDailog = new ChoiceDateDailog(this, R.string.birthday){
            @Override
             protected void onChoiceDuration(String year, String month, String day) {
                birthday_tv.setText(String.format("%s-%s-%s", year,month,day));
            }
        };
        choiceDateDailog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Past step 1 it goes back a page, and on step 1 it does nothing,
        // so this key never reaches the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(curStep > 1){
                shangeStepView(--curStep);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.birthday_tv:
                showChoiceDateDailog();
                break;
            case R.id.next_btn:
                // On step 3 the check itself sends the update and returns false, so there is no
                // increment.
                if(checkCurStepCompleted()){
                    shangeStepView(++curStep);
                }
                break;
            case R.id.user_head_iv:
                // Request code 1 links the picker's result to onActivityResult.
                PhotoPicker.create().showCamera(true).single().start(this, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the avatar picker; the picker returns its choices under
            // select_result and only the first path is used.
            case 1:
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra("select_result");
                    if (result != null && !result.isEmpty()) {
                        // Removes the previously compressed avatar before a new one is made.
                        PathUtil.deleteFile(mLocImagePath);
                        String path = result.get(0);
                        // The progress dialog stays up through compression and upload. It is
                        // closed on a compression error or when the upload ends, answered or not.
                        DialogUtil.showProgress(this, R.string.loading);
                        // The original picked image is shown straight away; only the compressed
                        // copy is uploaded.
                        Glide.with(mContext).load(path).into(ivHead);
                        // Luban compresses in the background and reports through the listener;
                        // onSuccess hands the compressed file on to uploadFile.
                        Luban.get(this)
                                .load(path)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                       String newPath = file.getAbsolutePath();
                                        DebugLogger.d(TAG,"Luban_onSuccess");
                                        // Stored so that the next pick can delete this file.
                                        mLocImagePath=newPath;
                                        uploadFile(mLocImagePath);
                                    }

                                    @Override
                                    public void onStart() {
                                        DebugLogger.d(TAG,"Luban_onStart");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        DebugLogger.d(TAG,"Luban_onError");
                                        DialogUtil.closeProgress();

                                    }
                                }).launch();
                    }
                }
                break;
        }
    }
    /**
     * Uploads the compressed avatar under the p_appPic key for the current user id, and closes the
     * progress dialog on any answer. A String response is parsed as JSON: headUrl is taken from
     * url only when retCode is "0", otherwise a send_fail toast appears. A JSON parse error also
     * shows that toast. A non-String response leaves headUrl unchanged without a message.
     */
    private void uploadFile(String filePath) {
        NetWorkManager.getInstance().upload("p_appPic",filePath, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                DialogUtil.closeProgress();
                if (response instanceof String) {
                    String result = (String) response;
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        String retCode = json.optString("retCode");
                        if (!"0".equals(retCode)) {
                            ToastUtils.showLong(mContext, R.string.send_fail);
                            DialogUtil.closeProgress();
                            return;
                        }
                        headUrl = json.optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeProgress();
                        ToastUtils.showLong(mContext, R.string.send_fail);
                    }
                }
            }
            @Override
            public void onFail(ServerError error) {
                DialogUtil.closeProgress();
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        });
    }

    /**
     * Reads the form and posts it. sex is 1 when the male button is checked and 0 otherwise, and
     * photoId is added only after a successful avatar upload. UserBean is updated only when the
     * server answers retCode "0", and then the activity finishes. Another retCode shows the
     * server's message, and a parse error or failed request shows update_fail; in all these cases
     * the user stays on step 3 and can press finish again.
     */
    private void updateUserInfo(){
        final String nickName = nick_name_et.getText().toString();
        final String birthday = birthday_tv.getText().toString();
        final int sex = sex_radio_group.getCheckedRadioButtonId() == R.id.sex_male_btn ? 1 : 0;
        final String height = height_tv.getText().toString();
        final String weight = weight_tv.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserBean.getInstance().userid);
        map.put("nickName", nickName);
        if(!TextUtils.isEmpty(headUrl)){
            map.put("photoId", headUrl);
        }
        map.put("sex", String.format("%d", sex));
        map.put("birthday", birthday);
        map.put("weight",  weight);
        map.put("height", height);
        NetWorkManager.getInstance().update(map, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                DialogUtil.closeProgress();
                if (response != null){
                    try{
                        JSONObject jsonObj = new JSONObject((String) response);
                        String retCode = jsonObj.optString("retCode");
                        String message = jsonObj.optString("message");
                        if ("0".equals(retCode)) {
                            // Uses the same final values that were sent, so the local profile
                            // matches exactly what the server accepted.
                            UserBean.getInstance().birthday = birthday;
                            UserBean.getInstance().weight = weight;
                            UserBean.getInstance().height = height;
                            UserBean.getInstance().sex = String.valueOf(sex);
                            UserBean.getInstance().userName = nickName;
                            if (!TextUtils.isEmpty(headUrl)) {
                                UserBean.getInstance().photoUrl = headUrl;
                            }
                            finish();
                        }else{
                            ToastUtils.showLong(mContext, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showLong(mContext, R.string.update_fail);
                    }
                }

            }
            @Override
            public void onFail(ServerError error) {
                ToastUtils.showLong(mContext, R.string.update_fail);
            }
        });

    }
}
