/*
 * Lists the phone's contacts with check marks and sends the checked ones to the connected
 * bracelet. Once READ_CONTACTS is granted, initData reads the phone rows from the contacts
 * provider, sorts them by first character and fills mList, which the adapter shares. It also asks
 * the bracelet for its contact limit; the reply comes back through onContactMaxCountReceived,
 * which is registered by name with BraceletManager in onCreate and removed in onDestroy, and it
 * replaces the default of 1000. Row taps and the select-all button toggle flags in mList, and the
 * sync button hands copies of the checked rows to the command sender.
 */
package com.lanvano.health.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.mltcode.blecorelib.bean.ContactBean;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.blecorelib.utils.ToastUtils;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.CommonAdapter;
import com.lanvano.health.android.adapter.ViewHolder;
import com.lanvano.health.android.entity.PhoneBean;
import com.lanvano.health.android.view.SideBar;
import com.lanvofen.sector.s03.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private SideBar mSideBar;
    private List<PhoneBean> mList = new ArrayList<>();
    private CountryAdapter mAdapter;
    private Button btnSelectAll;
    /**
     * Column names of the phone data table, used as the projection in getPhone.
     */
    public static final String NUM = "data1"; // 手机号
    public static final String NAME = "display_name"; // 联系人
    /**
     * The device's contact limit; it is 1000 until onContactMaxCountReceived reports a value.
     */
    private int maxCount = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initTitleBar(R.string.syn_contact);
        listView = (ListView) findViewById(R.id.listview);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        findViewById(R.id.syn_btn).setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.all_select_btn);
        btnSelectAll.setOnClickListener(this);
        mAdapter = new CountryAdapter(this, mList, R.layout.item_contacts);
        listView.setAdapter(mAdapter);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The SideBar gives a letter, and the list scrolls to the first row whose name
                // starts with it; -1 means no such row.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles one row, then recounts every row so that the button reads unselect-all
                // exactly when all rows are checked.
                mList.get(i).selected = !mList.get(i).selected;
                mAdapter.notifyDataSetChanged();
                int selectCount = 0;
                for (PhoneBean phoneBean : mList) {
                    if (phoneBean.selected) {
                        selectCount++;
                    }
                }
                Log.d("selectCount","listSize="+mList.size() +";selectCount="+selectCount);
                if (selectCount>=mList.size()){
                    changeAllSelectBtn(true);
                }else{
                    changeAllSelectBtn(false);
                }
            }
        });
        addCallabcks();
        // The list stays empty until the permission is available.
        requestPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCallbacks();
    }


    private void requestPermission() {
        // Request code 200 is matched in onRequestPermissionsResult; if the permission is already
        // granted, the list loads at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 200);
        } else {
            initData();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Only a grant loads data; a denial leaves the list empty with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful result for request code 0 is passed on to this activity's caller, and
            // the screen closes.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }

    }

    /**
     * The max-count query is only sent when a command sender exists; its reply arrives later.
     * updateUI sorts list in place and appends it to mList, then mList is cleared and refilled
     * from that same sorted list, so mList ends up holding each row once, in sorted order, with
     * nothing checked.
     */
    private void initData() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().getContactMaxCount();
        }
        mList.clear();
        List<PhoneBean> list = getPhone();
        updateUI(list);
        mList.clear();
        mList.addAll(list);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        changeAllSelectBtn(false);
    }

    /**
     * Sorts the given list in place by getFirstChar using plain String order, so the caller's list
     * is sorted as well.
     */
    private void updateUI(List<PhoneBean> list) {
        if (list != null) {
            Collections.sort(list, new Comparator<PhoneBean>() {
                @Override
                public int compare(PhoneBean o1, PhoneBean o2) {
                    return o1.getFirstChar().compareTo(o2.getFirstChar());
                }
            });
            mList.addAll(list);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    class CountryAdapter extends CommonAdapter<PhoneBean> {

        public CountryAdapter(Context context, List<PhoneBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, PhoneBean object) {
            holder.setTextView(R.id.text, object.name + "  " + object.number);
            holder.getImageView(R.id.iv).setImageResource(object.selected ? R.mipmap.mis_btn_selected : R.mipmap.mis_btn_unselected);
        }

        /**
         * Scans mList in order and returns the index, from indexOf, of the first row whose first
         * character in upper case equals the letter.
         */
        public int getPositionForSection(char section) {
            for (PhoneBean phoneBean : mList) {
                if (phoneBean.getFirstChar().toUpperCase().charAt(0) == section) {
                    return mList.indexOf(phoneBean);
                }
            }
            return -1;
        }
    }

    /**
     * Tracks the select-all button's state; changeAllSelectBtn writes it.
     */
    private boolean isSelectAll = false;

    private void setAllSelect(boolean selected) {
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).selected = selected;
            }
        }
    }

    private void changeAllSelectBtn(boolean allSelect) {
        isSelectAll = allSelect;
        if (allSelect) {
            btnSelectAll.setText(R.string.unselect_all);
        } else {
            btnSelectAll.setText(R.string.select_all);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.syn_btn:
                // Copies the checked rows into ContactBeans. When maxCount is 1000 or more, rows
                // past maxCount are dropped, so 1200 checked rows with a limit of 1000 sends the
                // first 1000. With a smaller limit every checked row is kept, and the size check
                // below refuses: 600 checked rows with a limit of 500 shows a toast naming 500.
                List<ContactBean> contactList = new ArrayList<>();
                for (PhoneBean phoneBean : mList) {
                    if (phoneBean.selected == true) {
                        ContactBean bean = new ContactBean();
                        bean.name = phoneBean.name;
                        bean.number = phoneBean.number;
                        DebugLogger.e("onContactMaxCountReceived", phoneBean.name +"++++" + phoneBean.number);
                        if (maxCount >= 1000) {
                            if(contactList.size() < maxCount){
                                contactList.add(bean);
                            }
                        } else {
                            contactList.add(bean);
                        }
                    }
                }
                if (contactList.size() <= 0) {
                    ToastUtils.showShort(this, R.string.select_contact);
                } else {
                    // A null command sender shows please_connect_device, and nothing is sent.
                    if (BraceletManager.getManager().getCmdSender() == null) {
                        ToastUtils.showShort(this, R.string.please_connect_device);
                    } else if(contactList.size() <= maxCount) {
                        ToastUtils.showShort(this, R.string.already_syn_contact);
                        // After the list is handed over, every row is unchecked and the select-all
                        // button is reset.
                        BraceletManager.getManager().getCmdSender().synContact(contactList);
                        for (PhoneBean phoneBean : mList) {
                            phoneBean.selected = false;
                        }
                        mAdapter.notifyDataSetChanged();
                        changeAllSelectBtn(false);
                    }else{
                        ToastUtils.showShort(this,getString(R.string.syn_contact_max, String.format("%d", maxCount)));
                    }
                }
                break;
            case R.id.all_select_btn:
                // isSelectAll is read before changeAllSelectBtn rewrites it, so both calls receive
                // the same flipped value and the rows and the label stay in agreement.
                setAllSelect(!isSelectAll);
                changeAllSelectBtn(!isSelectAll);
                mAdapter.notifyDataSetChanged();
                break;
        }

    }

    private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    /**
     * 返回手机中所有的联系人
     */
    public List<PhoneBean> getPhone() {
        // Returns one PhoneBean per phone data row, so a contact with several numbers appears
        // several times. Spaces are stripped from numbers, and an empty number leaves number
        // unset.
        List<PhoneBean> listPhone = new ArrayList<PhoneBean>();
        // 查询获取所有联系人。然后得到Cursor类对象
        Cursor phoneCursor = this.getContentResolver().query(phoneUri, new String[]{NUM, NAME},
                null, null, null);
        while (phoneCursor.moveToNext()) {
            PhoneBean phoneBean = new PhoneBean();
            // 获得联系人名称
            String contactName = phoneCursor.getString(phoneCursor
                    .getColumnIndex(NAME));
            phoneBean.name = contactName;
            // 获取联系人电话
            String contactNumber = phoneCursor.getString((phoneCursor
                    .getColumnIndex(NUM)));
            if (!TextUtils.isEmpty(contactNumber)) {
                contactNumber = contactNumber.replaceAll(" ", ""); // 并且消除联系人电话间的空格，然后给number赋值
                phoneBean.number = contactNumber;
            }
            // 以链表的形式存入列表中
            listPhone.add(phoneBean);
        }
        phoneCursor.close();
        return listPhone;
    }

    /**
     * The key is the name of the public method onContactMaxCountReceived below; onDestroy removes
     * the registration.
     */
    private void addCallabcks() {
        BraceletManager.getManager().addCallback("onContactMaxCountReceived", this);
    }

    private void removeCallbacks() {
        BraceletManager.getManager().removeCallback("onContactMaxCountReceived", this);
    }

    /**
     * The new value replaces the default 1000 in the sync button's limit checks.
     */
    public void onContactMaxCountReceived(int maxCount) {
        DebugLogger.e("onContactMaxCountReceived", "ContactMaxCount="+maxCount);
        this.maxCount = maxCount;
    }
}
