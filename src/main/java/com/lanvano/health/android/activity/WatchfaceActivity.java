/*
 * Shows the watch faces for the connected bracelet in a grid, lets the user pick up to six and
 * sends the choice to the device. onCreate picks the icon set and limits from the device sequence
 * that SoftwareManager reports, then builds one WatchfaceBean per icon. It also registers for
 * watch-face replies and asks the device for its current faces. onWatchfaceReceived replaces the
 * grid selection with the device's indexes, and the sync button sends the selected ids through the
 * command sender. dataList is shared with WatchfaceAdapter, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.blecorelib.utils.ToastUtils;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.adapter.WatchfaceAdapter;
import com.lanvano.health.android.entity.WatchfaceBean;
import com.lanvofen.sector.s03.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表盘主页面
 *
 */
public class WatchfaceActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {


    GridView gview;

    WatchfaceAdapter adapter;

    /**
     * Default set of 12 faces; index i in the array becomes face id i in initData.
     */
    private int[] icon = {
            R.mipmap.face1, R.mipmap.face2, R.mipmap.face3
            , R.mipmap.face4, R.mipmap.face5, R.mipmap.face6
            , R.mipmap.face7, R.mipmap.face8, R.mipmap.face9
            , R.mipmap.face10, R.mipmap.face11, R.mipmap.face12
    };

    /**
     * Variant for device sequence 0x101: the same 12 positions, with other images at indexes 2, 6,
     * 8 and 10.
     */
    private int[] icon2 = {
            R.mipmap.face1, R.mipmap.face2, R.mipmap.face3_1
            , R.mipmap.face4, R.mipmap.face5, R.mipmap.face6
            , R.mipmap.face7_1, R.mipmap.face8, R.mipmap.face9_1
            , R.mipmap.face10, R.mipmap.face11_1, R.mipmap.face12
    };
    /**
     * Variant for device sequence 0x107, with 14 faces.
     */
    private int[] icon3 = {
            R.mipmap.face1, R.mipmap.face2, R.mipmap.face3
            , R.mipmap.face4, R.mipmap.face5, R.mipmap.face6
            , R.mipmap.face7, R.mipmap.face8, R.mipmap.face9
            , R.mipmap.face10, R.mipmap.face11,R.mipmap.face12
            ,R.mipmap.face13,R.mipmap.face14
    };
    /**
     * Largest number of faces that may be selected at once, enforced in onItemClick and shown in
     * its toast.
     */
    private byte showMaxCount = 6;
    /**
     * Passed as the first argument of setWatchface: 12 by default and 14 for the 0x107 device.
     */
    private byte maxCount = 12;
    private byte[] selectedWatchface = {0,1,2,3,4,5};

    List<WatchfaceBean> dataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchface);
        initTitleBar(R.string.watch_face);

        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
        // With no software info, or any other sequence, the 12-face defaults stay.
        if(softwareInfo!=null && softwareInfo.getDeviceSeq() == 0x101){
            icon = icon2;
        }else  if(softwareInfo!=null && softwareInfo.getDeviceSeq() == 0x107){
            icon = icon3;
            maxCount = 14;
            selectedWatchface = new byte[]{0,5,16,17,18,19};
        }

        gview = (GridView) findViewById(R.id.gv);
        // Must run after the icon choice above, since it sizes the list from icon.
        initData();
        adapter = new WatchfaceAdapter(this, dataList);
        gview.setAdapter(adapter);

        gview.setOnItemClickListener(this);
        findViewById(R.id.syn_btn).setOnClickListener(this);
        // Registered before readWatchface so the reply can reach onWatchfaceReceived; with no
        // command sender nothing is read and the grid starts with no selection.
        addCallbacks();
        if(BraceletManager.getManager().getCmdSender()!=null){
            BraceletManager.getManager().getCmdSender().readWatchface();
        }
    }

    private void initData() {
        for (int i = 0; i < icon.length; i++) {
            WatchfaceBean watchfaceBean = new WatchfaceBean();
            // Ids equal grid positions, so a bean's id is also its index in dataList and in icon.
            watchfaceBean.id = (byte) i;
            watchfaceBean.iconId = icon[i];
            watchfaceBean.isSelected = false;
            dataList.add(watchfaceBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCalbacks();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Deselecting is always allowed, but selecting counts the current selections first, so
        // with six already chosen a seventh tap only shows the limit toast.
        if(dataList.get(i).isSelected){
            dataList.get(i).isSelected = !dataList.get(i).isSelected;
            adapter.notifyDataSetChanged();
        }else{
            int selectCount = 0;
            for(WatchfaceBean bean: dataList){
                if(bean.isSelected){
                    selectCount++;
                }
            }
            if(selectCount<showMaxCount){
                dataList.get(i).isSelected = !dataList.get(i).isSelected;
                adapter.notifyDataSetChanged();
            }else{
                ToastUtils.showShort(this, getString(R.string.syn_watchface_max, String.format("%d",showMaxCount)));
            }
        }
    }


    private void addCallbacks() {
        // The key is the same string as the name of onWatchfaceReceived; removeCalbacks must pass
        // the same key and this instance.
        BraceletManager.getManager().addCallback("onWatchfaceReceived", this);
    }

    private void removeCalbacks() {
        BraceletManager.getManager().removeCallback("onWatchfaceReceived", this);
    }

    /**
     * Moves its work to the UI thread because it changes dataList and the adapter. A reply with
     * showCount 0 leaves the grid unchanged; otherwise all faces are cleared and each listed index
     * below dataList.size() is marked, so on a 14-face list {0, 5, 16} selects faces 0 and 5 and
     * skips 16.
     */
    public void onWatchfaceReceived(final byte remain,final byte showIndex,final byte showCount,final byte[] showIndexs){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLogger.d("WatchfaceActivity",""+remain+"======"+showIndex+"======"+showCount);
                if(showCount>0){
                    selectedWatchface = showIndexs;
                    for(int i=0;i<icon.length;i++){
                        dataList.get(i).isSelected = false;
                    }
                    if(showIndexs.length>0){
                        for(int j=0;j<showIndexs.length;j++){
                            byte index = showIndexs[j];
                            if(index<dataList.size()){
                                dataList.get(index).isSelected = true;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.syn_btn){
            List<WatchfaceBean> dataSelectedList = new ArrayList<>();
            for(WatchfaceBean bean : dataList){
                if(bean.isSelected){
                    dataSelectedList.add(bean);
                }
            }
            // Selections are gathered in grid order, so picking faces 4, then 1, then 9 sends ids
            // {1, 4, 9} with a count of 3.
            if(dataSelectedList.size()>0){
                if (BraceletManager.getManager().getCmdSender() == null) {
                    ToastUtils.showShort(this, R.string.please_connect_device);
                    return;
                }
                byte[] showIdArry = new byte[dataSelectedList.size()];
                for(int i=0;i<dataSelectedList.size();i++){
                    showIdArry[i] = dataSelectedList.get(i).id;
                }
                BraceletManager.getManager().getCmdSender().setWatchface(maxCount, (byte) 0, (byte) showIdArry.length, showIdArry);
                // The confirmation toast follows the send without waiting for any reply from the
                // device.
                ToastUtils.showShort(this,R.string.already_syn_watchface);
            }else{
                ToastUtils.showShort(this,R.string.select_watch);
            }

        }
    }
}
