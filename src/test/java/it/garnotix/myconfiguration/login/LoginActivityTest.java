/*
 * Tests the login flow. ChoiceActivity, opened without a session, starts LoginActivity, and its
 * WebView is redirected to the app's callback with or without an access token. With a token,
 * operator data from BackendStandIn ends up in the myPreferences shared preferences. A server
 * error status, an unreachable server and a redirect without a token each end in a dialog. Every
 * test starts a fresh backend and resets the phone through Runs.phone.
 */
package it.garnotix.myconfiguration.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.garnotix.myconfiguration.ChoiceActivity;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.myconfiguration.util.PermissionsUtil;
import it.garnotix.stubs.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActivityTest {
    /**
     * Started in setUp; tests set its error status, stop it, or read its secret code.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        Runs.phone();
    }

    /**
     * Follows the launcher's path: ChoiceActivity, which has no logged-in operator here, starts
     * LoginActivity, and the login screen is built from that same intent.
     */
    private static LoginActivity openLoginFromLauncher() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, Runs.started(choice, LoginActivity.class)).setup().get();
    }

    @Test
    public void logsInWithTheTokenOfTheRedirect() {
        LoginActivity login = openLoginFromLauncher();
        Runs.redirect(login, "myapp://callback#access_token=T&token_type=bearer");
        Runs.until(login::isFinishing);

        SharedPreferences preferences = login.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
        assertEquals("T", preferences.getString("access_token", null));
        assertEquals(77, preferences.getInt("merchantId", 0));
        assertEquals("Lovelace", preferences.getString("lastName", null));
        assertEquals(backend.secretCode, preferences.getString("secret_code", null));
        assertEquals("02", preferences.getString("reset_master_packet", "").substring(0, 2));
    }

    @Test
    public void theLauncherOpensLoginOnAPhoneThatGrantedThePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS);
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        assertNotNull(Runs.started(choice, LoginActivity.class));
    }

    @Test
    public void aPartOfThePageThatFailsLeavesTheLoginPageOpen() {
        LoginActivity login = openLoginFromLauncher();
        WebView webView = login.findViewById(R.id.activity_login_web_view);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, Runs.request("https://vending.backend.example/logo.png", false),
                new WebResourceError() {
                    public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
                    public CharSequence getDescription() { return "not found"; }
                });
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorsShowTheirDialogs() {
        backend.outageStatus = 400;
        Runs.redirect(openLoginFromLauncher(), "myapp://callback#access_token=T&token_type=bearer");
        Runs.dialog("Invalid email");

        backend.outageStatus = 500;
        Runs.redirect(openLoginFromLauncher(), "myapp://callback#access_token=T&token_type=bearer");
        Runs.dialog("Server error");
    }

    @Test
    public void anUnreachableServerShowsItsDialog() {
        LoginActivity login = openLoginFromLauncher();
        // The backend is stopped after the login screen opened but before the redirect, so only
        // the requests made after the redirect fail.
        BackendStandIn.stop();
        Runs.redirect(login, "myapp://callback#access_token=T&token_type=bearer");
        Runs.dialog("Unexpected error");
    }

    @Test
    public void aRedirectWithoutTokenOffersRetry() {
        LoginActivity login = openLoginFromLauncher();
        // A callback that carries an error and no access_token ends in the same dialog as an
        // unreachable server.
        Runs.redirect(login, "myapp://callback#error=access_denied");
        Runs.dialog("Unexpected error");
    }
}
