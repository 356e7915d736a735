package it.garnotix.stubs;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host part of Google Play services on a phone (the map and the fused location
 * provider), which cannot run under Robolectric: the map fragment shows an empty view and hands a
 * ready map, and the location provider gives the fix that the run sets here to the callbacks that
 * ask for updates, until they are removed. The app's calls go
 * through the real play-services classes; these shadows (in a test's @Config) replace the host.
 */
public class PlayServicesStandIn {
    /** The phone's position, as its GPS gives it. */
    public static Location fix;
    /** The callbacks that get location updates. */
    public static final List<LocationCallback> updated = new ArrayList<>();

    /** A host object that accepts every call: numbers are 0, switches off, objects wrapped. */
    private static <T> T host(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> returned = method.getReturnType();
            if (returned == boolean.class) return false;
            if (returned == int.class) return 0;
            if (returned == float.class) return 0f;
            if (returned == double.class) return 0d;
            if (returned == long.class) return 0L;
            if (returned == IObjectWrapper.class) return ObjectWrapper.wrap(new Object());
            return null;
        }));
    }

    @Implements(DeferredLifecycleHelper.class)
    public static class ShadowDeferredLifecycleHelper {
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Implementation protected void onCreate(Bundle bundle) {}
        @Implementation protected void onInflate(Activity activity, Bundle attributes, Bundle savedInstanceState) {}
        @Implementation protected void onStart() {}
        @Implementation protected void onResume() {}
        @Implementation protected void onPause() {}
        @Implementation protected void onStop() {}
        @Implementation protected void onDestroyView() {}
        @Implementation protected void onDestroy() {}
        @Implementation protected void onSaveInstanceState(Bundle bundle) {}
        @Implementation protected void onLowMemory() {}
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class));
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class))));
        }
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return fusedLocationProvider();
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return fusedLocationProvider();
        }
    }

    private static FusedLocationProviderClient fusedLocationProvider() {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getLastLocation")) {
                        return Tasks.forResult(fix);
                    }
                    if (method.getName().equals("requestLocationUpdates") && args[1] instanceof LocationCallback) {
                        LocationCallback callback = (LocationCallback) args[1];
                        updated.add(callback);
                        new Handler((Looper) args[2]).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
                    }
                    if (method.getName().equals("removeLocationUpdates")) {
                        updated.remove(args[0]);
                    }
                    return Tasks.forResult(null);
                });
    }
}
