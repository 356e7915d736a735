package it.garnotix.myconfiguration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import it.garnotix.ble.core.BLEChannel;
import it.garnotix.ble.core.datamodel.Engine;
import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.self_db.DBManager;
import it.garnotix.self_db.dao.Database;
import it.garnotix.stubs.BackendStandIn;
import it.garnotix.stubs.BleControllerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the runs of the app share: a phone online, a logged-in operator, time for tasks to end. */
public class Runs {

    /** A phone as the operator has it: online, Bluetooth on, no state left by an earlier run. */
    public static void phone() throws Exception {
        for (Class<?> singleton : new Class<?>[]{DBManager.class, Database.class, Engine.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field channel = BLEChannel.class.getDeclaredField("sharedInstance");
        channel.setAccessible(true);
        channel.set(null, null);
        ShadowAlertDialog.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The backend and a phone with its Bluetooth, the operator logged in: where each job starts. */
    public static BackendStandIn operatorReady() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        phone();
        BleControllerStandIn.phone();
        logIn();
        return backend;
    }

    /** Logs in as the operator of the backend stand-in, with location permissions granted. */
    public static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        redirect(login, "myapp://callback#access_token=T&token_type=bearer");
        until(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The sign-in page's part: it redirects the WebView to the app's callback. */
    public static void redirect(LoginActivity login, String url) {
        WebView webView = login.findViewById(R.id.activity_login_web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(url, true));
    }

    /** What the WebView asks for, as the page or a part of it. */
    public static WebResourceRequest request(String url, boolean page) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** The latest intent the activity started for an activity of that class, or null. */
    public static Intent started(Activity activity, Class<?> started) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(started.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for a dialog with this text, and returns it. */
    public static AlertDialog dialog(String message) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())),
                () -> "no dialog \"" + message + "\"; the latest: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null
                        : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog's button, as the user does. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for at most 15 s. */
    public static void until(BooleanSupplier condition) {
        until(condition, () -> "condition not met in time");
    }

    private static void until(BooleanSupplier condition, java.util.function.Supplier<String> failure) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail(failure.get());
    }
}
