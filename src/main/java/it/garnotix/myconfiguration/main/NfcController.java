/*
 * Drives the NFC setup of a machine for the activity. NfcFluxManager works with the tag and
 * reports back through the Listener methods; on success the controller reads the stored access
 * token and starts NfcConfigurationTask, whose outcome returns through the
 * NfcConfigurationTaskListener methods. Each outcome ends in an alert dialog that may finish the
 * activity, retry the request, or pass the event on when the activity implements
 * NfcControllerListener. The activity is held only through a WeakReference, so callbacks check
 * that it still exists before touching it.
 */
package it.garnotix.myconfiguration.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.tech.NfcA;
import android.provider.Settings;
import android.util.Log;

import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.nfc.NfcFluxManager;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class NfcController implements NfcFluxManager.Listener, NfcConfigurationTaskListener
{
    private static final String LOG_TAG = "NfcController";

    private NfcFluxManager nfcFluxManager;
    /**
     * Weak so that pending tag work or network tasks don't keep the activity reachable; get() may
     * return null at any callback.
     */
    private WeakReference<ActivityWithDialogs> activityWeakReference;
    /**
     * Set by success() and resent unchanged when the user retries after an HTTP 500.
     */
    private NfcConfigurationTaskParameters configurationParameters;

    NfcController(ActivityWithDialogs activity)
    {
        this.nfcFluxManager = new NfcFluxManager(this);

        this.activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Only starts the tag flow; results arrive later through success, tagBelongsToOtherMerchant or
     * tagPossiblyCompromised. The flux manager receives machineId before merchantId.
     */
    void performNfcConfiguration(NfcA nfcA, byte[] nfcKey, byte[] nfcAck, int merchantId, int machineId, boolean isMasterService) {
        nfcFluxManager.performNfcFlux(nfcA, nfcKey, nfcAck, machineId, merchantId, isMasterService);
    }

    /**
     * Asks the user to turn NFC on: OK opens the system NFC settings through
     * RequestNfcEnablingClickListener, and cancel has no handler.
     */
    void requestNfcEnabling() {
        if (activityWeakReference.get() != null) {
            activityWeakReference.get().showAlertDialog(activityWeakReference.get().getString(R.string.nfc_need_enabling), activityWeakReference.get().getString(android.R.string.ok),
                    activityWeakReference.get().getString(android.R.string.cancel), new RequestNfcEnablingClickListener(activityWeakReference), null);
        }
    }

    /**
     * Shown when the device has no NFC; confirming the dialog finishes the activity.
     */
    void notifyNfcIsNotPresent() {
        if (activityWeakReference.get() != null) {
            activityWeakReference.get().showAlertDialog(activityWeakReference.get().getString(R.string.nfc_absent),
                    activityWeakReference.get().getString(android.R.string.ok),
                    (dialog, which) -> activityWeakReference.get().finish());
        }
    }

    @Override
    public void success(int merchantId, int deviceId, boolean isMaster)
    {
        Log.i(LOG_TAG, "success()");

        if (activityWeakReference.get() == null)
        {
            return;
        }

        // The token is read from the BLE preferences file under Constants.ACCESS_TOKEN. Without it
        // the method returns before the progress bar is shown, so no request and no dialog follow.
        SharedPreferences sharedPreferences = activityWeakReference.get().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString(Constants.ACCESS_TOKEN, null);

        if (accessToken == null)
        {
            return;
        }

        activityWeakReference.get().showProgressBar();

        // Kept in a field so the HTTP 500 retry can resend the same request. The task is created
        // and executed on the UI thread through runOnUiThread.
        configurationParameters = new NfcConfigurationTaskParameters(accessToken, merchantId, deviceId, isMaster);
        activityWeakReference.get().runOnUiThread(() -> new NfcConfigurationTask(this).execute(configurationParameters));
    }

    @Override
    public void tagBelongsToOtherMerchant()
    {
        Log.i(LOG_TAG, "tagBelongsToOtherMerchant()");

        if (activityWeakReference.get() != null)
        {
            // After the user confirms, the event is forwarded only when the activity implements
            // NfcControllerListener; otherwise nothing else happens.
            activityWeakReference.get().showAlertDialog(activityWeakReference.get().getString(R.string.nfc_wrong_merchant), activityWeakReference.get().getString(android.R.string.ok),
                    (dialog, which) -> {
                        if (activityWeakReference.get() instanceof NfcControllerListener)
                        {
                            ((NfcControllerListener) activityWeakReference.get()).tagBelongsToOtherMerchant();
                        }
                    });
        }
    }

    @Override
    public void tagPossiblyCompromised()
    {
        Log.i(LOG_TAG, "tagPossiblyCompromised()");

        if (activityWeakReference.get() != null)
        {
            // Yes forwards the event to an activity that implements NfcControllerListener; No
            // finishes the activity.
            activityWeakReference.get().showAlertDialog(activityWeakReference.get().getString(R.string.nfc_write_error), activityWeakReference.get().getString(R.string.yes),
                    activityWeakReference.get().getString(R.string.no), (dialog, which) -> {
                        if (activityWeakReference.get() instanceof NfcControllerListener)
                        {
                            ((NfcControllerListener) activityWeakReference.get()).tagPossiblyCompromised();
                        }
                    }, (dialog, which) -> activityWeakReference.get().finish());
        }
    }

    @Override
    public void nfcConfigurationExecuted(NfcConfigurationResponseDTO dto)
    {
        Log.i(LOG_TAG, "nfcConfigurationExecuted()");

        ActivityWithDialogs activity = activityWeakReference.get();

        if (activity != null)
        {
            String message;
            // Only the exact message OK counts as success. A null or different message takes the
            // rejection branch and logs the server's error text. Either way the progress bar is
            // hidden and confirming the dialog finishes the activity.
            if ("OK".equals(dto.getMessage()))
            {
                message = activity.getString(R.string.nfc_success);
            } else
            {
                message = activity.getString(R.string.nfc_rejected_by_server);
                Log.i(LOG_TAG, "nfcConfigurationExecuted con errore " + dto.getError());
            }
            activity.hideProgressBar();
            activity.showAlertDialog(message, activity.getString(android.R.string.ok), (dialog, which) -> activity.finish());
        }
    }

    @Override
    public void nfcConfigurationFailedWithHttpStatusCode(int httpStatusCode)
    {
        Log.i(LOG_TAG, "nfcConfigurationFailedWithHttpStatusCode: " + httpStatusCode);

        ActivityWithDialogs activity = activityWeakReference.get();

        if (activity == null)
        {
            return;
        }

        activity.hideProgressBar();

        // Statuses 400, 401 and 409 are all treated as a bad access token. If the activity
        // implements NfcControllerListener, it is told the token expired.
        if (httpStatusCode == HttpURLConnection.HTTP_BAD_REQUEST || httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED || httpStatusCode == HttpURLConnection.HTTP_CONFLICT)
        {
            activity.showAlertDialog(activity.getString(R.string.invalid_authentication_key), activity.getString(android.R.string.ok),
                    (dialog, which) -> {
                        if (activity instanceof NfcControllerListener)
                        {
                            ((NfcControllerListener) activity).accessTokenExpired();
                        }
                    });
        } else if (httpStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
        {
            // Each retry shows the progress bar again and runs a new NfcConfigurationTask with the
            // saved configurationParameters, so repeated 500s can be retried again and again.
            activity.showAlertDialog(activity.getString(R.string.internal_server_error), activity.getString(R.string.retry),
                    (dialog, which) -> {
                        activity.showProgressBar();
                        new NfcConfigurationTask(this).execute(configurationParameters);
                    });
        } else
        {
            // Any other status, such as 404 or 503, ends in an unexpected-error dialog that
            // finishes the activity.
            Log.e(LOG_TAG, "Errore: NfcCredentialsTask produce status code inatteso = " + httpStatusCode);

            activity.showAlertDialog(activity.getString(R.string.unexpected_error), activity.getString(android.R.string.ok),
                    (dialog, which) -> activity.finish());
        }
    }

    @Override
    public void nfcConfigurationFailedWithException(Exception e)
    {
        Log.i(LOG_TAG, "nfcConfigurationFailedWithException: " + e.getMessage());

        ActivityWithDialogs activity = activityWeakReference.get();

        if (activity == null)
        {
            return;
        }

        activity.hideProgressBar();

        // ConnectionFailedException gets its own connection message, and every other exception
        // gets the generic one. Both dialogs finish the activity.
        if (e instanceof BaseHttpAsyncTask.ConnectionFailedException)
        {
            activity.showAlertDialog(activity.getString(R.string.error_connection_server), activity.getString(android.R.string.ok),
                    (dialog, which) -> activity.finish());
        } else
        {
            activity.showAlertDialog(activity.getString(R.string.unexpected_error), activity.getString(android.R.string.ok),
                    (dialog, which) -> activity.finish());
        }
    }

    /**
     * A static nested class that holds only the weak reference, so the dialog listener has no
     * strong link to the activity or the controller.
     */
    private static class RequestNfcEnablingClickListener implements DialogInterface.OnClickListener {

        private WeakReference<ActivityWithDialogs> activityWeakReference;

        RequestNfcEnablingClickListener(WeakReference<ActivityWithDialogs> activityWeakReference)
        {
            this.activityWeakReference = activityWeakReference;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_NFC_SETTINGS);
            // The catch also covers a device with no NFC settings screen and a cleared weak
            // reference whose get() returns null. The dialog is dismissed in every case.
            try
            {
                this.activityWeakReference.get().startActivity(intent);
            } catch (Exception e)
            {
                Log.d(LOG_TAG, "Errore nell'apertura delle impostazioni NFC: " + e.getMessage());
            }
            dialog.dismiss();
        }

    }
}
