// Stand-in for the Maps SDK's remote side under Robolectric (test/run side only): a GoogleMap over a
// recording java.lang.reflect.Proxy of IGoogleMapDelegate, the interface GoogleMap forwards every call to.
package com.google.android.gms.standin;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Marker, polyline and ui-settings delegates are recording proxies too. CameraUpdateFactory and
 * BitmapDescriptorFactory get recording factories (the static initialisers that MapsInitializer calls,
 * names of play-services-maps 19.0.0); each CameraUpdate/BitmapDescriptor wraps the Call that built it.
 */
public final class FakeMaps {
    private FakeMaps() { }

    /** one recorded call: target ("map", "marker#1", "camera", "bitmap"), method name, arguments */
    public static final class Call {
        public final String target, method;
        public final Object[] args;

        Call(String target, String method, Object[] args) {
            this.target = target;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        @Override public String toString() { return target + "." + method + Arrays.deepToString(args); }
    }

    /** the calls one map was given, and its camera (moved by newCameraPosition / newLatLngZoom updates) */
    public static final class Recorder {
        public final List<Call> calls = new ArrayList<>();
        public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
        private int seq;

        /** the first argument of each map call of this name (MarkerOptions for addMarker, ...) */
        public List<Object> args(String method) {
            List<Object> out = new ArrayList<>();
            for (Call c : calls) if (c.target.equals("map") && c.method.equals(method)) out.add(c.args.length > 0 ? c.args[0] : null);
            return out;
        }
    }

    private static final Recorder FACTORIES = new Recorder();

    /** a map whose calls land in the given recorder */
    public static GoogleMap newMap(Recorder r) {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, "camera", FACTORIES));
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, "bitmap", FACTORIES));
        return new GoogleMap(proxy(IGoogleMapDelegate.class, "map", r));
    }

    /** the factory call a CameraUpdate or BitmapDescriptor was built by */
    public static Call built(Object update) {
        Object o = update;
        if (o instanceof com.google.android.gms.maps.CameraUpdate) o = ((com.google.android.gms.maps.CameraUpdate) o).zza();
        if (o instanceof com.google.android.gms.maps.model.BitmapDescriptor) o = ((com.google.android.gms.maps.model.BitmapDescriptor) o).zza();
        return (Call) ObjectWrapper.unwrap((IObjectWrapper) o);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String name, Recorder r) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return p == args[0];
                    case "hashCode": return System.identityHashCode(p);
                    default: return name;
                }
            }
            if (m.getName().equals("asBinder")) return null;
            Call call = new Call(name, m.getName(), args);
            r.calls.add(call);
            if (name.equals("map") && (m.getName().equals("moveCamera") || m.getName().equals("animateCamera"))) {
                Call b = (Call) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                if (b.method.equals("newCameraPosition")) r.camera = (CameraPosition) b.args[0];
                else if (b.method.equals("newLatLngZoom")) r.camera = CameraPosition.fromLatLngZoom((LatLng) b.args[0], (Float) b.args[1]);
                else if (b.method.equals("newLatLng")) r.camera = CameraPosition.fromLatLngZoom((LatLng) b.args[0], r.camera.zoom);
            }
            return result(m, call, r);
        });
    }

    private static Object result(Method m, Call call, Recorder r) {
        Class<?> t = m.getReturnType();
        if (t == void.class) return null;
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return m.getName().equals("getMaxZoomLevel") ? 21f : m.getName().equals("getMinZoomLevel") ? 2f : 0f;
        if (t == double.class) return 0d;
        if (t == IObjectWrapper.class) return ObjectWrapper.wrap(call);
        if (t == CameraPosition.class) return r.camera;
        if (t == String.class) return call.target + "#" + r.seq;
        if (t.isInterface()) return proxy(t, m.getName().replace("add", "").toLowerCase() + "#" + (++r.seq), r);
        return null;
    }
}
