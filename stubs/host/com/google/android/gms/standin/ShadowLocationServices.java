// Stand-in for the service side of Play services' fused location under Robolectric (test/run side only):
// LocationServices hands out FusedClientStandIn, which answers from Android's LocationManager.
package com.google.android.gms.standin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Registered in src/test/resources/robolectric.properties (shadows=), so every test and the launcher get it. */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedClientStandIn(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedClientStandIn(context);
    }
}
