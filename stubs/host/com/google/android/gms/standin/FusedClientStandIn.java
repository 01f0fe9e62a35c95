// Stand-in for Play services' fused location provider (test/run side only): the last fix and the
// updates come from Android's LocationManager "gps" provider, which a run feeds with
// ShadowLocationManager.simulateLocation(..).
package com.google.android.gms.standin;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

@SuppressLint("MissingPermission")
public class FusedClientStandIn implements FusedLocationProviderClient {
    public static final String PROVIDER = LocationManager.GPS_PROVIDER;
    /** listeners registered on the LocationManager, by the app's callback; shared by all clients */
    private static final Map<Object, android.location.LocationListener> LISTENERS = new HashMap<>();
    private final LocationManager lm;

    public FusedClientStandIn(Context context) {
        lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override public Task<Location> getLastLocation() {
        return Tasks.forResult(lm.getLastKnownLocation(PROVIDER));
    }
    @Override public Task<Location> getLastLocation(LastLocationRequest r) { return getLastLocation(); }
    /**
     * Returns the last known fix instead of requesting a fresh one as the Play services client
     * does; the priority and the token are ignored.
     */
    @Override public Task<Location> getCurrentLocation(int priority, CancellationToken t) { return getLastLocation(); }
    @Override public Task<Location> getCurrentLocation(CurrentLocationRequest r, CancellationToken t) { return getLastLocation(); }
    /**
     * Always fails here, whereas the real client reports whether locations are available.
     */
    @Override public Task<LocationAvailability> getLocationAvailability() { return Tasks.forException(new UnsupportedOperationException("stand-in")); }
    @Override public Task<Void> flushLocations() { return Tasks.forResult(null); }
    /**
     * These two do nothing, unlike the real client, which turns mock mode on and injects the given
     * location.
     */
    @Override public Task<Void> setMockMode(boolean b) { return Tasks.forResult(null); }
    @Override public Task<Void> setMockLocation(Location l) { return Tasks.forResult(null); }

    private Task<Void> register(Object key, android.location.LocationListener l, Looper looper, Executor ex) {
        remove(key);
        LISTENERS.put(key, l);
        // minTime 0: ShadowLocationManager measures minTime on the paused clock and would drop fixes
        if (ex != null) lm.requestLocationUpdates(PROVIDER, 0L, 0f, ex, l);
        else lm.requestLocationUpdates(PROVIDER, 0L, 0f, l, looper != null ? looper : Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    private Task<Void> remove(Object key) {
        android.location.LocationListener l = LISTENERS.remove(key);
        if (l != null) lm.removeUpdates(l);
        return Tasks.forResult(null);
    }

    private static android.location.LocationListener forward(LocationCallback cb) {
        return loc -> cb.onLocationResult(LocationResult.create(Collections.singletonList(loc)));
    }

    /**
     * The request's interval and priority are ignored: every gps fix is passed on, one location
     * per result.
     */
    @Override public Task<Void> requestLocationUpdates(LocationRequest r, LocationCallback cb, Looper looper) { return register(cb, forward(cb), looper, null); }
    @Override public Task<Void> requestLocationUpdates(LocationRequest r, Executor ex, LocationCallback cb) { return register(cb, forward(cb), null, ex); }
    @Override public Task<Void> requestLocationUpdates(LocationRequest r, LocationListener l, Looper looper) { return register(l, l::onLocationChanged, looper, null); }
    @Override public Task<Void> requestLocationUpdates(LocationRequest r, Executor ex, LocationListener l) { return register(l, l::onLocationChanged, null, ex); }
    @Override public Task<Void> requestLocationUpdates(LocationRequest r, PendingIntent pi) { return Tasks.forException(new UnsupportedOperationException("stand-in")); }
    @Override public Task<Void> removeLocationUpdates(LocationCallback cb) { return remove(cb); }
    @Override public Task<Void> removeLocationUpdates(LocationListener l) { return remove(l); }
    @Override public Task<Void> removeLocationUpdates(PendingIntent pi) { return Tasks.forResult(null); }
    @Override public ApiKey<Api.ApiOptions.NoOptions> getApiKey() { return null; }
}
