package it.garnotix.myconfiguration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;

import it.garnotix.ble.core.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.configuration.ServerResponse;
import it.garnotix.myconfiguration.login.ResponseOkOperatorInfo;
import it.garnotix.myconfiguration.util.Utils;

/**
 * Login screen that retries login every time it becomes visible and reacts to the server outcome
 * in manageOperatorInfoTask.
 */
public class LoginActivity extends ActivityWithDialogs {

    private final static String LOG_TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_login);

        // Set progress dialog
        createBlueProgressDialog();
    }

    /**
     * This runs on every start, not only on creation, so coming back to this screen clears user
     * data and logs in again.
     */
    @Override
    protected void onStart() {

        // The activity is about to become visible

        super.onStart();

        // Delete stored user data
        Utils.deleteUserData(this);

        /*
        * Launch a process which try retrieve service access information and then try to login from them information already stored or
        * insert/update them if they are correctly retrieved.
        * */
        Utils.attemptLogin(this);

    }

    /**
     * This method manages some cases of the response from remote server,
     * showing a correct dialog to the user based on HTTP response code contained in ServerResponse.
     * @param serverResponse Object that models a standard ServerResponse, needed for proper management of server outcome.
     */
    public void manageOperatorInfoTask(@NonNull ServerResponse serverResponse) {
        // The dialog is hidden before the switch, so every outcome, including errors, leaves no
        // progress dialog showing.
        hideProgressDialog();
        switch (serverResponse.getServerConnectionOutcome()) {
            // Negative outcomes are not HTTP codes: -2 pairs with the mapping error text and -1
            // with the connection error text.
            case -2:
                // Every error dialog gives OK to Utils.AttemptLoginListener and passes an empty
                // negative label.
                showAlertDialogOnUiThread("", getString(R.string.utils_mapping_exception), getString(android.R.string.ok), "",
                        new Utils.AttemptLoginListener(this), null);
                break;
            case -1:
                showAlertDialogOnUiThread("", getString(R.string.error_connection_server), getString(android.R.string.ok), "",
                        new Utils.AttemptLoginListener(this), null);
                break;
            case HttpURLConnection.HTTP_OK:
                ResponseOkOperatorInfo rootObject = (ResponseOkOperatorInfo) serverResponse.getResponseObject();
                // A 200 response with a null body is reported as an unexpected error, not as a
                // login.
                if (rootObject != null) {
                    Toast.makeText(this, this.getString(R.string.loginSuccess), Toast.LENGTH_SHORT).show();

                    // Save useful preferences
                    SharedPreferences settings = this.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("secret_code", rootObject.getSecretCode());
                    editor.putString("reset_packet", rootObject.getResetPacket());
                    editor.putString("email", rootObject.getOperatorInfo().getEmail());
                    editor.putString("userName", rootObject.getOperatorInfo().getUserName());
                    editor.putString("firstName", rootObject.getOperatorInfo().getFirstName());
                    editor.putString("lastName", rootObject.getOperatorInfo().getLastName());
                    editor.putString("merchantCompanyName", rootObject.getOperatorInfo().getMerchantCompanyName());
                    editor.putInt("merchantId", rootObject.getOperatorInfo().getMerchantId());
                    // The write finishes in the background, but later reads in this process
                    // already see the new values.
                    editor.apply();

                    // Inform also other activities related to this one a successful login case happened.
                    sendBroadcast(new Intent("LOGIN_SUCCESSFUL"));
                    this.finish();
                } else {
                    Log.e(LOG_TAG, "Error: il server restituisce un oggetto ResponseOkOperatorInfo nullo");
                    showAlertDialogOnUiThread("", getString(R.string.unexpected_error), getString(android.R.string.ok), "",
                            new Utils.AttemptLoginListener(this), null);
                }
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                showAlertDialogOnUiThread("", getString(R.string.generic_error), getString(android.R.string.ok), "",
                        new Utils.AttemptLoginListener(this), null);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                showAlertDialogOnUiThread("", getString(R.string.internal_server_error), getString(android.R.string.ok), "",
                        new Utils.AttemptLoginListener(this), null);
                break;
            default:
                // Any other status code is logged with its value and shown as an unexpected error.
                Log.e(LOG_TAG, "Errore: OperatorInfoTask produce status code inatteso = " + serverResponse.getServerConnectionOutcome());
                showAlertDialogOnUiThread("", getString(R.string.unexpected_error), getString(android.R.string.ok), "",
                        new Utils.AttemptLoginListener(this), null);
                break;
        }
    }
}
