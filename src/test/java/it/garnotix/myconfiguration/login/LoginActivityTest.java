package it.garnotix.myconfiguration.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import it.garnotix.myconfiguration.ChoiceActivity;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.stubs.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        Runs.online();
    }

    /** The sign-in page's part: it redirects the WebView to the app's callback. */
    static void redirect(LoginActivity login, String url) {
        WebView webView = login.findViewById(R.id.activity_login_web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    static LoginActivity openLoginFromLauncher() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        Intent login = Runs.started(choice, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    @Test
    public void logsInWithTheTokenOfTheRedirect() {
        LoginActivity login = openLoginFromLauncher();
        redirect(login, "myapp://callback#access_token=T&token_type=bearer");
        Runs.until(login::isFinishing);

        SharedPreferences preferences = login.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
        assertEquals("T", preferences.getString("access_token", null));
        assertEquals(77, preferences.getInt("merchantId", 0));
        assertEquals("Lovelace", preferences.getString("lastName", null));
        assertEquals(BackendStandIn.hex(new byte[34]), preferences.getString("secret_code", null));
    }
}
