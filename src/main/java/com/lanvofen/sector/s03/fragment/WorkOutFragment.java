/*
 * Shows a map centred on a stored location and offers buttons that open other screens or start a
 * running session. The map arrives asynchronously: onViewCreated asks the child map fragment for
 * it, and the callback keeps it in the map field and draws the marker. addMarker runs again on
 * every resume, so the marker follows location updates. It reads static coordinates from
 * AMLocationManager and does nothing while the map is not ready. The go button builds a running
 * SportBean and shows a confirmation dialog, and confirming passes that bean to
 * SportDetailActivity.
 */
package com.lanvofen.sector.s03.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanvano.health.android.BaseFragment;
import com.lanvano.health.android.activity.MapSettingActivity;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.activity.SportDetailActivity;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.manager.AMLocationManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.GCJ02_WGS84Utils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.sector.s03.R;

public class WorkOutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null until onMapReady runs, so onResume may hand addMarker a null map; addMarker
     * checks for that before drawing.
     */
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout, container, false);
        view.findViewById(R.id.iv_map_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_map_go).setOnClickListener(this);
        view.findViewById(R.id.iv_map_sport).setOnClickListener(this);
        return view;
    }
    private OnMapReadyCallback callback = new OnMapReadyCallback() {

        /**
         * Keeps the map once it is ready and places the current location marker.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            addMarker(map);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment comes from the inflated layout, so it is looked up in the child
        // fragment manager. When it is absent the map is never requested and map stays null.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(callback);
        }
    }


    //在地图上加标志物
    private void addMarker(GoogleMap googleMap) {
        // Reads the static coordinates at call time, so each call draws whatever AMLocationManager
        // last stored.
        double lat = AMLocationManager.googlelat;
        double lon = AMLocationManager.googlelong;

        DebugLogger.e("HomeActivity", AMLocationManager.googlelat + "++==111111111==++" + AMLocationManager.googlelong);
        DebugLogger.e("HomeActivity", lat + "++==22222222==++" + lon);

        // If either coordinate equals -1, the method returns and leaves the map unchanged, keeping
        // any previous marker.
        if (lat == -1 || lon == -1) {
            return;
        }
        LatLng latLng;
        // When isZh reports true, the coordinates go through wgs84_To_Gcj02 before plotting;
        // otherwise they are used unchanged.
        if (ContextUtil.isZh(getContext())) {
            GCJ02_WGS84Utils.LocateInfo info = GCJ02_WGS84Utils.wgs84_To_Gcj02(lat, lon);
            latLng = new LatLng(info.getLatitude(), info.getLongitude());
        } else {
            latLng = new LatLng(lat, lon);
        }

        if (googleMap != null) {
            // The map is cleared first so that repeated calls from onResume leave a single marker
            // rather than adding one each time.
            googleMap.clear();
            googleMap.addMarker(new
                    MarkerOptions().position(latLng));
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(18)
                    .build()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the map callback has run, map is null and this call draws nothing; the callback
        // draws the first marker.
        addMarker(map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_setting:
                startActivity(new Intent(getActivity(), MapSettingActivity.class));
                break;
            case R.id.iv_map_sport:
                startActivity(new Intent(getActivity(), SportActivity.class));
                break;
            case R.id.iv_map_go:
                // The go button always offers running, with its icon, localized name and
                // SportsMode.RUNNING, rather than a user-chosen sport.
                SportBean bean = new SportBean();
                bean.icon = R.mipmap.ic_sport_run2;
                bean.name = getResources().getString(R.string.sport_run);
                bean.mode = SportsMode.RUNNING;
                showSportDialog(bean.name, bean);
                break;
        }
    }

    private void showSportDialog(String title, final SportBean item) {
        View viewDialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_message, null);
        // The dialog uses a custom layout with both buttons wired here, so every way of closing it
        // goes through one of them.
        final CustomDialog sportDialog = new CustomDialog(getContext());
        sportDialog.setContentView(viewDialog);

        viewDialog.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        TextView text_title = (TextView) viewDialog.findViewById(R.id.dialog_title);
        TextView text_msg = (TextView) viewDialog.findViewById(R.id.dialog_msg);
        text_title.setText(title);
        text_msg.setText(R.string.start_sport);

        Button btn_cancel = (Button) viewDialog.findViewById(R.id.dialog_cancel_btn);
        btn_cancel.setText(R.string.cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportDialog.dismiss();
            }
        });
        Button btn_ok = (Button) viewDialog.findViewById(R.id.dialog_ok_btn);
        btn_ok.setText(R.string.confirm);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen SportBean is sent under the "SportBean" extra key, and the dialog is
                // dismissed after the activity is started.
                startActivity(new Intent(getContext(), SportDetailActivity.class).putExtra("SportBean", item));
                sportDialog.dismiss();
            }
        });
        // Touching outside does not close the dialog, so the user must pick cancel or confirm.
        sportDialog.setCanceledOnTouchOutside(false);
        sportDialog.show();
    }

}
