/*
 * Shows the details of one SportsReult, received as the "SportsResult" extra, with a map of its
 * recorded track. onCreate parses the track, fills the title, icon and value rows, and then asks
 * the map fragment for its map. For walking, running, riding and mountaineering every row and the
 * map stay visible; any other mode hides steps, distance, speed, pace and the map container.
 * onMapReady draws the parsed track with start and end markers, or marks the last location from
 * AMLocationManager when there are fewer than two points.
 */
package com.lanvano.health.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanvano.health.android.BaseFragmentActivity;
import com.lanvano.health.android.entity.SportNameAndIcon;
import com.lanvano.health.android.manager.AMLocationManager;
import com.lanvano.health.android.utils.Constant;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.GCJ02_WGS84Utils;
import com.lanvofen.sector.s03.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsRecorderActivity extends BaseFragmentActivity implements OnMapReadyCallback {

    /**
     * Taken from the intent extras and dereferenced without a check, so the activity needs the
     * "SportsResult" extra to start.
     */
    SportsReult sportsResult;
    private GoogleMap mMap;
    ImageView icon;
    TextView tvSportName, tvSportTime, tvSportCalorie, tvSportStarttimeAndEndtime;

    /**
     * Stays null when the record has no readable track. onMapReady then falls back to the last
     * known location.
     */
    LatLng[] latlonList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_recorder);
        setStatusBarHeight();
        sportsResult = (SportsReult) getIntent().getSerializableExtra("SportsResult");
        DebugLogger.e("latlon", "Sportresult latlon:" + sportsResult.getLatlon());

        // Parsed before the map is requested, so latlonList is already set by the time onMapReady
        // reads it.
        parserLatlon(sportsResult.getLatlon());

        // The name and icon id shown in the title, header and icon come from Constant.getSportMode
        // for the record's mode.
        SportNameAndIcon data = Constant.getSportMode(sportsResult.getSportsState());
        initTitleBar(data.name);
        icon = findViewById(R.id.sportIcon);
        icon.setImageResource(data.iconId);
        tvSportName = findViewById(R.id.tv_sportName);
        tvSportName.setText(data.name);
        tvSportTime = findViewById(R.id.tv_sporttime);
        tvSportTime.setText(DateUtils.getSystemDataATimeddMM(sportsResult.getStartTime()));
        tvSportCalorie = findViewById(R.id.tv_sportValue);
        // Integer division drops the remainder: 12345 becomes "12".
        tvSportCalorie.setText(String.valueOf(sportsResult.getCalorie() / 1000));
        tvSportStarttimeAndEndtime = findViewById(R.id.tv_sportduration);
        tvSportStarttimeAndEndtime.setText(DateUtils.getSystemDataAHm(sportsResult.getStartTime()) + " - " + DateUtils.getSystemDataAHm(sportsResult.getEndTime()));
        View layoutDuration = findViewById(R.id.layout_duration);
        ImageView durationIcon = layoutDuration.findViewById(R.id.icon);
        durationIcon.setImageResource(R.mipmap.ic_sport_duration);
        TextView durationTitle = layoutDuration.findViewById(R.id.title);
        durationTitle.setText(R.string.duration);
        TextView durationValue = layoutDuration.findViewById(R.id.tv_sportValue);
        StringBuffer duration = new StringBuffer();
        // The duration is taken as seconds: 3725 gives hour 1, miniter 62 - 60 = 2 and second 5,
        // shown as "01:02:05". Each part under 10 gets a leading zero, and hours of 100 or more
        // print three digits.
        int hour = sportsResult.getDuration() / 3600;
        int miniter = sportsResult.getDuration() / 60 - hour * 60;
        int second = sportsResult.getDuration() % 60;
        duration.append(hour >= 10 ? hour : "0" + hour)
                .append(":")
                .append(miniter >= 10 ? miniter : "0" + miniter)
                .append(":")
                .append(second >= 10 ? second : "0" + second);
        durationValue.setText(duration.toString());
        layoutDuration.findViewById(R.id.tv_sportUnit).setVisibility(View.GONE);

        View layoutHeartrate = findViewById(R.id.layout_heartrate);
        ImageView heartrateIcon = layoutHeartrate.findViewById(R.id.icon);
        heartrateIcon.setImageResource(R.mipmap.ic_sport_heartrate);
        TextView heartrateTitle = layoutHeartrate.findViewById(R.id.title);
        heartrateTitle.setText(R.string.avg_heartrate);
        TextView heartrateValue = layoutHeartrate.findViewById(R.id.tv_sportValue);
        heartrateValue.setText(String.valueOf(sportsResult.getAvgHeart()));
        TextView heartrateUnit = layoutHeartrate.findViewById(R.id.tv_sportUnit);
        heartrateUnit.setText("bpm");

        View layoutStep = findViewById(R.id.layout_steps);
        ImageView stepIcon = layoutStep.findViewById(R.id.icon);
        stepIcon.setImageResource(R.mipmap.ic_sport_step);
        TextView stepTitle = layoutStep.findViewById(R.id.title);
        stepTitle.setText(R.string.sport_step);
        TextView stepValue = layoutStep.findViewById(R.id.tv_sportValue);
        stepValue.setText(String.valueOf(sportsResult.getStep()));
        TextView stepUnit = layoutStep.findViewById(R.id.tv_sportUnit);
        stepUnit.setText(R.string.sport_step);


        View layoutDistance = findViewById(R.id.layout_distance);
        ImageView distanceIcon = layoutDistance.findViewById(R.id.icon);
        distanceIcon.setImageResource(R.mipmap.ic_sport_distance);
        TextView distanceTitle = layoutDistance.findViewById(R.id.title);
        distanceTitle.setText(R.string.distance);
        TextView distanceValue = layoutDistance.findViewById(R.id.tv_sportValue);
        // The distance is divided by 1000 and shown with two decimals, so 5234 becomes "5.23".
        // String.format uses the default locale, so the decimal separator can be a comma.
        distanceValue.setText(String.format("%.2f", sportsResult.getDistance() / 1000.0f));
        TextView distanceUnit = layoutDistance.findViewById(R.id.tv_sportUnit);
        distanceUnit.setText(R.string.km);


        View layoutSpeed = findViewById(R.id.layout_speed);
        ImageView speedIcon = layoutSpeed.findViewById(R.id.icon);
        speedIcon.setImageResource(R.mipmap.ic_sport_speed);
        TextView speedTitle = layoutSpeed.findViewById(R.id.title);
        speedTitle.setText(R.string.avg_speed);
        TextView speedValue = layoutSpeed.findViewById(R.id.tv_sportValue);
        speedValue.setText(String.format("%.2f", sportsResult.getSpeed()));
        TextView speedUnit = layoutSpeed.findViewById(R.id.tv_sportUnit);
        speedUnit.setText(R.string.speed_unit);

        View layoutAveragePace = findViewById(R.id.layout_average_pace);
        ImageView averagePaceIcon = layoutAveragePace.findViewById(R.id.icon);
        averagePaceIcon.setImageResource(R.mipmap.ic_sport_pace);
        TextView averagePaceTitle = layoutAveragePace.findViewById(R.id.title);
        averagePaceTitle.setText(R.string.sport_pace);
        TextView averagePaceValue = layoutAveragePace.findViewById(R.id.tv_sportValue);
        // The pace is shown as minutes and seconds without zero padding: 330 gives 5'30'' and 305
        // gives 5'5''.
        short pi = sportsResult.getPi();
        averagePaceValue.setText(pi / 60 + "'" + pi % 60 + "''");
        layoutAveragePace.findViewById(R.id.tv_sportUnit).setVisibility(View.GONE);


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is requested even when the map container is hidden below; onMapReady is called
        // once the map is ready.
        mapFragment.getMapAsync(this);

        // These four modes keep every row and the map visible; the empty branch exists only so the
        // else can hide them for all other modes.
        if (sportsResult.getSportsState() == SportsMode.WALK
                || sportsResult.getSportsState() == SportsMode.RUNNING
                || sportsResult.getSportsState() == SportsMode.RIDING
                || sportsResult.getSportsState() == SportsMode.MOUNTAINEERING) {

        } else {
            layoutStep.setVisibility(View.GONE);
            layoutDistance.setVisibility(View.GONE);
            layoutSpeed.setVisibility(View.GONE);
            layoutAveragePace.setVisibility(View.GONE);
            findViewById(R.id.rl_map).setVisibility(View.GONE);
        }

    }

    /**
     * Expects a JSON array of objects, each with "lat" and "lon". When ContextUtil.isZh is true,
     * every point is converted from WGS-84 to GCJ-02 before plotting. An empty or null string, or
     * a point without a readable "lat" or "lon", leaves latlonList null.
     */
    private void parserLatlon(String latlon) {
        if (TextUtils.isEmpty(latlon)) return;
        try {
            // Text that is not a JSON array also lands in the catch, and because latlonList is
            // assigned only after this parse succeeds, it stays null.
            JSONArray jsarray = new JSONArray(latlon);
            latlonList = new LatLng[jsarray.length()];
            // Read once so every point of the track gets the same conversion.
            boolean isZh = ContextUtil.isZh(SportsRecorderActivity.this);
            for (int i = 0; i < jsarray.length(); i++) {
                JSONObject object = jsarray.getJSONObject(i);
                LatLng latLng;
                if (isZh) {
                    GCJ02_WGS84Utils.LocateInfo locate = GCJ02_WGS84Utils.wgs84_To_Gcj02(object.getDouble("lat"), object.getDouble("lon"));
                    latLng = new LatLng(locate.getLatitude(), locate.getLongitude());
                } else {
                    latLng = new LatLng(object.getDouble("lat"), object.getDouble("lon"));
                }
                latlonList[i] = latLng;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            latlonList = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap == null) return;
        // Clears any earlier polyline or markers before drawing.
        mMap.clear();
        // At least two points are needed for a line, so a one-point track goes to the fallback
        // branch.
        if (latlonList != null && latlonList.length > 1) {
            mMap.addPolyline(new PolylineOptions().add(latlonList).color(Color.RED).width(5f));
            // The first point gets a blue marker and the last a red one, and the camera centres on
            // the start at zoom 18.
            LatLng mylocation = latlonList[0];
            LatLng tartget = latlonList[latlonList.length - 1];
            mMap.addMarker(new MarkerOptions().position(mylocation).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            mMap.addMarker(new MarkerOptions().position(tartget).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            CameraPosition cp = new CameraPosition.Builder().target(mylocation).zoom(18).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        } else {
            // Falls back to the coordinates stored in AMLocationManager, where -1 in either one
            // means none is known and the map is left without markers. They get the same
            // conversion as the track when isZh is true.
            double latitude = AMLocationManager.googlelat;
            double longitude = AMLocationManager.googlelong;
            if (latitude != -1 && longitude != -1) {
                LatLng latLng;
                boolean isZh = ContextUtil.isZh(SportsRecorderActivity.this);
                if (isZh) {
                    GCJ02_WGS84Utils.LocateInfo locate = GCJ02_WGS84Utils.wgs84_To_Gcj02(latitude, longitude);
                    latLng = new LatLng(locate.getLatitude(), locate.getLongitude());
                } else {
                    latLng = new LatLng(latitude, longitude);
                }
                mMap.addMarker(new MarkerOptions().position(latLng));
                CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(18).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }
        }
    }
}
