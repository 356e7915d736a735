/*
 * Checks whether the device has working internet access and builds the default JSON request
 * headers with a bearer token. phoneIsConnectedToInternet uses the API 23+ check, which requires a
 * validated active network, and falls back to the older active-network-info check on earlier
 * versions.
 */
package it.garnotix.myconfiguration.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;

public class NetworkUtils {

    /**
     * ConnectivityManager queries throw SecurityException when the app lacks the
     * ACCESS_NETWORK_STATE permission, and that exception is passed on to the caller.
     */
    public static boolean phoneIsConnectedToInternet(Context context)
    throws SecurityException {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity service, connectivity cannot be determined, so it is reported as
        // false.
        if (cm == null) return false;

        // M is API 23, the level where getActiveNetwork first exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isConnectedToInternetMarshmallow(cm);
        } else {
            return isConnectedToInternetPreMarshmallow(cm);
        }
    }

    private static boolean isConnectedToInternetMarshmallow(final ConnectivityManager cm)
    throws SecurityException {

        Network activeNetwork = cm.getActiveNetwork();
        // With no active network the capabilities come back null, which gives false.
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
        // NET_CAPABILITY_VALIDATED is set only after the system has confirmed internet
        // reachability, so a network that is connected but blocked by a captive portal counts as
        // false.
        return networkCapabilities != null &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    @Deprecated
    private static boolean isConnectedToInternetPreMarshmallow(final ConnectivityManager cm)
    throws SecurityException {

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // This older check only requires a connected network, not a validated one.
        return ni != null && ni.isConnected();
    }

    public static HashMap<String, String> createDefaultHeaders(String token) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // String concatenation turns a null token into "Bearer null".
        headers.put("Authorization","Bearer " + token);
        return headers;
    }


}
