/*
 * Runs the OAuth sign-in in an embedded WebView, then fetches the operator's profile. Each start
 * wipes stored user data and resets the WebView, and attemptLogin checks connectivity and clears
 * cookies; only the cookie callback loads the authorize page. When the WebView is about to open
 * the callback address, the access token is cut out of it, saved, returned as the activity result,
 * and OperatorInfoTask is run. Its result comes back to manageOperatorInfoTask, which stores the
 * profile and closes the activity. webViewStatus is shared by all these steps and decides what
 * back presses and the cookie callback do.
 */
package it.garnotix.myconfiguration.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.HttpURLConnection;

import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;
import it.garnotix.myconfiguration.network.NetworkUtils;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.ToastManager;
import it.garnotix.myconfiguration.util.Utils;

public class LoginActivity extends ActivityWithDialogs {

    private static final String LOG_TAG = "LoginActivity";

    private WebView oauthWebView;
    /**
     * Read by onBackPressed and RemoveCookiesCallback; it moves through OPENING, CANCELABLE,
     * NOT_CANCELABLE, CLOSING and INVISIBLE as the flow advances.
     */
    private WebViewStatus webViewStatus;

    /**
     * Kept from onCreate and reused when the access token is stored; the apply below commits
     * nothing, since no change has been made yet.
     */
    private SharedPreferences.Editor editor;

    /**
     * Starts INVISIBLE, so a back press before the first page load is ignored.
     */
    public LoginActivity() {
        webViewStatus = WebViewStatus.INVISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setProgressBarViews(findViewById(R.id.activity_login_progress_bar), null);

        oauthWebView = findViewById(R.id.activity_login_web_view);

        SharedPreferences mPrefs = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        editor = mPrefs.edit();
        editor.apply();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, so returning to this activity discards the previous user data and
        // restarts the sign-in from scratch.
        Utils.deleteUserData(this);
        clearAndHideWebView();
        attemptLogin();
    }

    @Override
    public void onBackPressed() {
        // Back only restarts the sign-in while the login page is shown (CANCELABLE). In every
        // other state it is swallowed, and since the superclass is never called, back never closes
        // this activity.
        switch (webViewStatus) {
            case CANCELABLE:
                clearAndHideWebView();
                attemptLogin();
                break;
            default:
                // non fare niente
        }
    }

    /**
     * Verifica la connessione a internet: se presente apre la webview tramite
     * showWebViewAndLoadUrl(), altrimenti mostra un avviso con la possibilità di riprovare.
     */
    private void attemptLogin() {
        // Offline case: the dialog button calls attemptLogin again, so the check repeats until a
        // network is found.
        if (!NetworkUtils.phoneIsConnectedToInternet(this)) {
            showAlertDialog(getString(R.string.no_networks_available),
                    getString(R.string.retry),
                    new LoginActivity.AttemptLoginListener());
        }
        else {
            showWebViewAndLoadUrl();
        }
    }

    private void showWebViewAndLoadUrl() {
        // OPENING lets RemoveCookiesCallback load the page. If clearAndHideWebView changes the
        // status before the callback arrives, the page is not loaded.
        webViewStatus = WebViewStatus.OPENING;

        findViewById(R.id.activity_login_content).setVisibility(View.GONE);

        // Cookies are removed before the authorize page loads, so no session from an earlier login
        // is sent along; loading continues in RemoveCookiesCallback.
        CookieManager.getInstance().removeAllCookies(new RemoveCookiesCallback());
    }

    private void clearAndHideWebView() {
        // CLOSING during the teardown, then INVISIBLE at the end; a pending cookie callback sees
        // neither as OPENING and stays idle.
        webViewStatus = WebViewStatus.CLOSING;

        oauthWebView.stopLoading();
        // Detaching the client stops page and error callbacks from reaching this activity while
        // the blank page loads.
        oauthWebView.setWebViewClient(null);
        oauthWebView.getSettings().setJavaScriptEnabled(false);
        oauthWebView.loadUrl("about:blank");
        oauthWebView.setVisibility(View.GONE);

        findViewById(R.id.activity_login_content).setVisibility(View.VISIBLE);

        hideProgressBar();
        webViewStatus = WebViewStatus.INVISIBLE;
    }

    /**
     * Retry action for every dialog in this activity: it restarts the whole sign-in, not only the
     * request that failed.
     */
    private class AttemptLoginListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            attemptLogin();
        }
    }

    /**
     * Used below Android M, where only the older onReceivedError signature is delivered; each
     * callback forwards to the shared handlers below.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    private class PreMarshmallowLoginWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onWebViewPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onWebViewPageFinished(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return webViewShouldOverrideUrlLoading(url);
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            manageErrorCode(failingUrl, errorCode, description);
        }
    }

    /**
     * Used from Android M on, where errors arrive with a WebResourceRequest that tells the main
     * frame apart from sub-resources.
     */
    private class MarshmallowLoginWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onWebViewPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onWebViewPageFinished(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return webViewShouldOverrideUrlLoading(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the page itself failing counts; a failed image or script leaves the page usable.
            if (request.isForMainFrame()) {
                manageErrorCode(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
            }
        }
    }

    /**
     * Called when cookie removal completes; only the OPENING state goes on to load the page, and
     * every other state is ignored.
     */
    private class RemoveCookiesCallback implements ValueCallback<Boolean> {

        @Override
        public void onReceiveValue(Boolean value) {
            switch (webViewStatus) {
                case OPENING:
                    oauthWebView.setVisibility(View.VISIBLE);
                    // The client is picked by platform level so that the matching onReceivedError
                    // overload gets handled.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        oauthWebView.setWebViewClient(new MarshmallowLoginWebViewClient());
                    }
                    else {
                        oauthWebView.setWebViewClient(new PreMarshmallowLoginWebViewClient());
                    }
                    oauthWebView.getSettings().setJavaScriptEnabled(true);
                    oauthWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // From here a back press cancels and restarts the sign-in.
                    webViewStatus = WebViewStatus.CANCELABLE;
                    // Implicit-grant authorize request: response_type=token makes the server put
                    // the token in the redirect to the custom callback scheme, which
                    // webViewShouldOverrideUrlLoading intercepts.
                    String url = String.format("https://vending.backend.example/uaa/oauth/authorize?client_id=%1$s&redirect_uri=%2$s&response_type=token&scope=%3$s",
                                            "YOUR_OAUTH_CLIENT_ID",
                                            "myapp://callback",
                                            "OAPP");
                    oauthWebView.loadUrl(url);
                    break;
                case CANCELABLE:
                    // non fare niente
                    break;
                case NOT_CANCELABLE:
                    // non fare niente
                    break;
                case INVISIBLE:
                    // non fare niente
                    break;
                case CLOSING:
                    // non fare niente
                    break;
                default:
                    // non fare niente
            }
        }
    }

    private void onWebViewPageStarted() {
        showProgressBar();
    }

    private void onWebViewPageFinished(String url) {
        // When the login form has finished loading, every progress bar is hidden, not just the
        // page one.
        if (url.startsWith("https://vending.backend.example/uaa/mobilelogin")) {
            hideAllProgressBars();
        }
        else if (url.startsWith("myapp://callback")) {
            // If the callback address is reached as a page, a blank page replaces it.
            oauthWebView.loadUrl("about:blank");
            return;
        }
        else {
            hideProgressBar();
        }
    }

    /**
     * Returns true for the callback address, so the WebView does not try to open the custom
     * scheme, and false for every other address, so it loads normally.
     */
    private boolean webViewShouldOverrideUrlLoading(String url) {
        if (url.startsWith("myapp://callback")) {
            showProgressBar();
            // Back is ignored from here on, while the token is handled and operator info is
            // fetched.
            webViewStatus = WebViewStatus.NOT_CANCELABLE;

            oauthWebView.stopLoading();
            oauthWebView.setWebViewClient(null);
            oauthWebView.getSettings().setJavaScriptEnabled(false);

            // The token is the value of access_token, wherever it stands among the parameters.
            int indexOfBeginningOfAccessToken = url.contains("access_token=") ? url.indexOf("access_token=") + "access_token".length() : -1;
            int indexOfEndOfAccessToken = url.indexOf("&", indexOfBeginningOfAccessToken);
            // Fails when access_token is missing, or when no '&' follows it (indexOf gives -1).
            // The user then gets a retry dialog.
            if ((indexOfBeginningOfAccessToken <= 0) || (indexOfEndOfAccessToken <= indexOfBeginningOfAccessToken)) {
                hideProgressBar();
                showAlertDialog(getString(R.string.unexpected_error),
                        getString(R.string.retry),
                        new AttemptLoginListener());
                return true;
            }

            // Example: with the '#' at index 16, access_token= starts at 17, so the start index is
            // 17 + 12 = 29 (the '='). If the next '&' is at 33, the token is substring(30, 33),
            // three characters.
            String accessToken = url.substring(indexOfBeginningOfAccessToken + 1, indexOfEndOfAccessToken);

            // Saved in the same preferences file that later receives the rest of the profile, and
            // also put in the result intent under accessToken.
            editor.putString(Constants.ACCESS_TOKEN, accessToken);
            editor.apply();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("accessToken", accessToken);
            setResult(RESULT_OK, returnIntent);

            // Avvia il recupero delle informazioni dell'operatore dal thread principale
            @SuppressWarnings("ConstantConditions")
            Handler mainThread = new Handler(Looper.getMainLooper());
            // The activity itself is the listener, so the task's outcome returns to
            // manageOperatorInfoTask.
            mainThread.post(() -> new OperatorInfoTask(this).execute(new OperatorInfoTaskParameters(accessToken)));

        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Errors for the callback address only load a blank page. Any other failing page tears the
     * WebView down and either asks the user to retry or restarts at once.
     */
    private void manageErrorCode(String failingUrl, int errorCode, String description) {
        if (!failingUrl.startsWith("myapp://callback")) {
            clearAndHideWebView();
            hideProgressBar();
            // A failed host lookup is treated as no network, so the user decides when to retry.
            // Any other error shows a toast and reloads the login page immediately.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                showAlertDialog(getString(R.string.no_networks_available),
                        getString(R.string.retry),
                        new LoginActivity.AttemptLoginListener());
            }
            else {
                ToastManager.showCustomToast(R.string.login_failed, this);
                attemptLogin();
            }

            Log.e(LOG_TAG, "Errore: login fallito con error code " + errorCode + ". " + description);
        }
        else {
            oauthWebView.loadUrl("about:blank");
        }
    }

    /**
     * The three checks are independent, not else-if: a response body stores the profile and
     * finishes the activity, while a status code or an exception each opens a retry dialog.
     */
    public void manageOperatorInfoTask(NetworkTaskResult<OperatorInfoResponseDTO> result) {
        if (result.getResults() != null) {
            OperatorInfoResponseDTO response = result.getResults();
            if (response != null) {

                // Uses a fresh editor on the same preferences file; the secret, the four reset
                // packets and the operator fields are stored together in one apply.
                SharedPreferences mPrefs = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();

                editor.putString(Constants.SECRET, response.getSecretCode());
                editor.putString(Constants.RESET_PACKET_V1, response.getResetPacketV1());
                editor.putString(Constants.RESET_PACKET_V2, response.getResetPacketV2());
                editor.putString(Constants.RESET_PACKET_V3, response.getResetPacketV3());
                editor.putString(Constants.RESET_PACKET_MASTER, response.getResetMasterPacket());
                editor.putString(Constants.USER_EMAIL, response.getOperatorInfo().getEmail());
                editor.putString(Constants.USERNAME, response.getOperatorInfo().getUserName());
                editor.putString(Constants.USER_FIRST_NAME, response.getOperatorInfo().getFirstName());
                editor.putString(Constants.USER_LAST_NAME, response.getOperatorInfo().getLastName());
                editor.putString(Constants.USER_MERCHANT_COMPANY_NAME, response.getOperatorInfo().getMerchantCompanyName());
                editor.putInt(ConstantsBLE.MERCHANT_ID, response.getOperatorInfo().getMerchantId());
                editor.apply();

                ToastManager.showCustomToast(R.string.loginSuccess, this);
                // Success closes the activity with the RESULT_OK intent that was set when the
                // token was read.
                finish();
            }
            else {
                Log.e(LOG_TAG, "Error: il server restituisce un oggetto OperatorInfoResponseDTO nullo");
                showAlertDialog(getString(R.string.unexpected_error),
                        getString(R.string.retry),
                        new LoginActivity.AttemptLoginListener());
            }
        }
        //noinspection ConstantConditions
        if (result.getHttpStatusCode() != null) {
            // 400 maps to the invalid email message, 409 to the generic error and 500 to the
            // server error. Any other code is logged and reported as unexpected.
            switch (result.getHttpStatusCode()) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    showAlertDialog(getString(R.string.error_invalid_email),
                            getString(R.string.retry),
                            new LoginActivity.AttemptLoginListener());
                    break;
                case HttpURLConnection.HTTP_CONFLICT:
                    showAlertDialog(getString(R.string.generic_error),
                            getString(R.string.retry),
                            new LoginActivity.AttemptLoginListener());
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    showAlertDialog(getString(R.string.internal_server_error),
                            getString(R.string.retry),
                            new LoginActivity.AttemptLoginListener());
                    break;
                default:
                    Log.e(LOG_TAG, "Errore: OperatorInfoTask produce status code inatteso = " + result.getHttpStatusCode());
                    showAlertDialog(getString(R.string.unexpected_error),
                            getString(R.string.retry),
                            new LoginActivity.AttemptLoginListener());
                    break;
            }
        }
        //noinspection ConstantConditions
        if (result.getException() != null) {
            // A connection failure gets its own message; any other exception is logged with its
            // message and shown as unexpected.
            if (result.getException() instanceof BaseHttpAsyncTask.ConnectionFailedException) {
                showAlertDialog(getString(R.string.error_connection_server),
                        getString(R.string.retry),
                        new LoginActivity.AttemptLoginListener());
            }
            else {
                Log.e(LOG_TAG, "Errore: OperatorInfoTask produce eccezione: " + result.getException().getMessage());
                showAlertDialog(getString(R.string.unexpected_error),
                        getString(R.string.retry),
                        new LoginActivity.AttemptLoginListener());
            }
        }
    }
}
