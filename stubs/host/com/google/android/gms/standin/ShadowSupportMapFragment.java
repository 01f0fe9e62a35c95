// Stand-in for the Maps SDK's remote side under Robolectric (test/run side only): SupportMapFragment
// answers getMapAsync with a FakeMaps map (one per fragment) and shows a blank view.
package com.google.android.gms.standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Registered in src/test/resources/robolectric.properties (shadows=). Read a map's calls with recorder(). */
@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {
    private final FakeMaps.Recorder recorder = new FakeMaps.Recorder();
    private GoogleMap map;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = FakeMaps.newMap(recorder);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        FrameLayout v = new FrameLayout(inflater.getContext());
        v.setContentDescription("map stand-in");
        v.setBackgroundColor(0xFFE5E3DF);
        return v;
    }

    public FakeMaps.Recorder recorder() {
        return recorder;
    }
}
