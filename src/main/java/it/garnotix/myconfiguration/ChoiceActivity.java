/*
 * Home screen that gates the app on a stored access token, the permissions listed in
 * PermissionsUtil and Bluetooth being on, then offers the main operations. onCreate sends the user
 * to login when no token is stored, and onStart requests permissions or, once they are granted,
 * starts a logcat capture to a file, builds a SyncManager from the stored token and merchant id,
 * re-enables the buttons and starts a background sync. The buttons and the sidebar entries each
 * disable the buttons and open MainActivity or ConfigListActivity with an OperationType extra, or
 * run sync, logout, profile or log-email actions. The sync outcome returns through the
 * SyncManagerListener callbacks, which hide the progress bar and show toasts, dialogs or the
 * per-operation outcome. Token, merchant id, user names and the two configuration packets are
 * shared with other screens through one preferences file.
 */
package it.garnotix.myconfiguration;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.adapter.SidebarAdapter;
import it.garnotix.myconfiguration.configuration.ConfigListActivity;
import it.garnotix.myconfiguration.localization.SaveCoordinatesResponseDTO;
import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.myconfiguration.main.MainActivity;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkUtils;
import it.garnotix.myconfiguration.operations.OperationResponseList;
import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;
import it.garnotix.myconfiguration.operations.OperationsUtil;
import it.garnotix.myconfiguration.profile.ProfileActivity;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.PermissionsUtil;
import it.garnotix.myconfiguration.util.SyncManager;
import it.garnotix.myconfiguration.util.SyncManagerListener;
import it.garnotix.myconfiguration.util.ToastManager;
import it.garnotix.myconfiguration.util.Utils;
import it.garnotix.self_db.DBManager;

import java.io.File;
import java.util.Date;

/**
 * Receives sidebar item clicks by position through onClick and sync outcomes through the three
 * sync callbacks.
 */
public class ChoiceActivity extends ActivityWithDialogs implements SidebarAdapter.OnItemClickListener, SyncManagerListener {

    private final static String LOG_TAG = "ChoiceActivity";


    /**
     * Obtained once in onCreate and passed to every SyncManager this activity builds.
     */
    private DBManager dbManager;
    /**
     * Stays null until onStart finds permissions and a token, or until permissions are granted; it
     * is then rebuilt on each such start so it always carries the token read at that moment.
     */
    private SyncManager syncManager;
    /**
     * Handle of the running logcat process; while it is non-null writeLogFile starts no second
     * capture, and onDestroy ends it.
     */
    private java.lang.Process logFileProcess = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choice);

        // Registers the progress view before any sync can start, so that showProgressBar and
        // hideProgressBar in the sync paths have a view to act on.
        setProgressBarViews(findViewById(R.id.choice_activity_progress_bar), null);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        dbManager = DBManager.getInstance(ChoiceActivity.this);
        initToolbarAndSidebar();
        // Clears both configuration packets at every creation, so that no packet from an earlier
        // operation is still stored when a new one begins.
        resetStoredConfigurationPacket();

        if (getResources().getBoolean(R.bool.isStage)) {
            ToastManager.showCustomToast(R.string.app_stage, ChoiceActivity.this);
        }

        SharedPreferences messagePreferences = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String authenticationToken = messagePreferences.getString(Constants.ACCESS_TOKEN, null);
        // A null token and an empty token both count as logged out; the login screen opens on top
        // while this activity stays created beneath it.
        if (authenticationToken == null || authenticationToken.equals("")) {
            startActivity(new Intent(ChoiceActivity.this, LoginActivity.class));
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // When any permission is missing, only the request is made here; the rest of the start-up
        // happens in onRequestPermissionsResult once the user answers.
        if (!PermissionsUtil.hasPermissions(ChoiceActivity.this, PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS)) {
            requestAllMandatoryPermissions();
        } else {
            writeLogFile();

            SharedPreferences sharedPreferences = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Activity.MODE_PRIVATE);
            // A merchant id that was never stored reads as 0.
            int merchantId = sharedPreferences.getInt(ConstantsBLE.MERCHANT_ID, 0);
            String token = sharedPreferences.getString(Constants.ACCESS_TOKEN, null);
            // Without a token the login screen, opened in onCreate, is over this activity; this
            // runs again when it closes.
            if (token == null) {
                return;
            }
            syncManager = new SyncManager(ChoiceActivity.this, dbManager, token, merchantId);

            // The button listeners disable the buttons and lock the drawer before leaving this
            // screen, so coming back through onStart is what makes them usable again.
            setButtonsEnabled(true);
            checkBluetooth();


            // Checked here as well as in sendPackets so that a start without network skips the
            // background sync without showing the no-network toast.
            if (NetworkUtils.phoneIsConnectedToInternet(ChoiceActivity.this)) {
                sendPackets(OperationsTaskFluxType.BACKGROUND);
            }

            displayUserData(sharedPreferences);
            displayUserDataSidebar(sharedPreferences);
        }
    }


    @Override
    protected void onDestroy() {
        // Ends the logcat capture started by writeLogFile; failures are only logged, so
        // destruction always continues.
        if (logFileProcess != null) {
            try {
                logFileProcess.destroy();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Errore nella distruzione del processo di scrittura del file di log: " + e.getMessage());
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "onActivityResult - resultCode: " + resultCode);
        // The request started in checkBluetooth. The result code is not used; the
        // adapter state is read again, and if Bluetooth is still off the activity finishes.
        if (requestCode == Constants.BLUETOOTH_SETTINGS_REQUEST_CODE) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                ToastManager.showCustomToast(R.string.bluetooth_enable_success, ChoiceActivity.this);
            } else {
                ToastManager.showCustomToast(R.string.bluetooth_enable_failure, ChoiceActivity.this);
                ChoiceActivity.this.finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code passed in requestAllMandatoryPermissions.
        if (requestCode == PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS_CODE) {
            // Esito della richiesta dei permessi alla risposta dell'utente
            int outcome = PermissionsUtil.permissionRequestOutcome(ChoiceActivity.this, permissions, grantResults);
            // Any outcome other than the three handled ones is ignored.
            switch (outcome) {
                case PermissionsUtil.ALL_PERMISSIONS_GRANTED: // permessi concessi
                    SharedPreferences sharedPreferences = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Activity.MODE_PRIVATE);
                    // Repeats the granted branch of onStart, except that no background sync starts
                    // here and the token is used as read, without the null check onStart applies.
                    syncManager = new SyncManager(ChoiceActivity.this, dbManager, sharedPreferences.getString(Constants.ACCESS_TOKEN, null), sharedPreferences.getInt(ConstantsBLE.MERCHANT_ID, 0));
                    displayUserData(sharedPreferences);
                    displayUserDataSidebar(sharedPreferences);
                    setButtonsEnabled(true);
                    checkBluetooth();
                    writeLogFile();
                    break;
                case PermissionsUtil.PERMISSIONS_DENIED: // permessi negati
                    // Plain denial: the dialog's OK asks for the permissions again, so the user
                    // stays in this loop until they grant or deny permanently.
                    showAlertDialog(
                            PermissionsUtil.createPermissionsDeniedMessage(ChoiceActivity.this, LOG_TAG, permissions, grantResults),
                            getString(android.R.string.ok),
                            new DeniedPermissionsListener());
                    break;
                case PermissionsUtil.PERMISSIONS_STRONGLY_DENIED: // permessi negati definitivamente
                    // Permanent denial: the system will not show the request again, so the
                    // dialog's OK finishes the activity.
                    showAlertDialog(
                            PermissionsUtil.createPermissionsStronglyDeniedMessage(ChoiceActivity.this, LOG_TAG, permissions, grantResults),
                            getString(android.R.string.ok),
                            new StronglyDeniedPermissionsListener());
                    break;
                default:
            }
        }
    }


    private void sendLogThroughEmail() {
        //Controllo connessione
        if (!NetworkUtils.phoneIsConnectedToInternet(ChoiceActivity.this)) {
            ToastManager.showCustomToast(R.string.no_networks_available, ChoiceActivity.this);
        } else {
            // Built the same way as in writeLogFile, so the attachment is the file logcat writes
            // to.
            String fileName = getString(R.string.app_name) + getString(R.string.log_file_suffix);
            File file = new File(getFilesDir(), fileName);
            Utils.sendEmailWithAttachment(ChoiceActivity.this, "log-recipient@mail.example", "Log " + getText(R.string.app_name),
                    "Log di " + getText(R.string.app_name) + ", " + new Date(), file);
        }
    }




    // Scrive il file di log dell'applicazione su file (i permessi devono già essere stati concessi)
    private void writeLogFile() {
        // Guards against a second logcat process when onStart runs again or permissions are
        // granted after a start.
        if (logFileProcess != null) {
            return;
        }
        String fileName = getString(R.string.app_name) + getString(R.string.log_file_suffix);
        try {
            File file = new File(getFilesDir(), fileName);
            // The size limit is checked only here, before the capture starts; an oversized file is
            // deleted so logcat begins a new one, while a smaller one is appended to.
            if (file.exists() && file.length() > Constants.LOG_FILE_MAXIMUM_LENGTH_BYTES) {
                file.delete();
            }
            // logcat -f writes the device log to the given path from a separate process that keeps
            // running until it is destroyed.
            String command = "logcat -f " + file.getAbsolutePath();
            logFileProcess = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore in writeLogFile(): " + e.getMessage());
        }
    }

    /**
     * Opens the login screen on top without finishing this activity.
     */
    private void logout() {
        startActivity(new Intent(ChoiceActivity.this, LoginActivity.class));
    }

    private void requestAllMandatoryPermissions() {
        ActivityCompat.requestPermissions(ChoiceActivity.this, PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS, PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS_CODE);
    }

    /**
     * With false, every button loses its click listener, so taps do nothing, and the drawer is
     * locked closed; this keeps a second operation from starting while one screen is being opened.
     * With true, fresh listeners are attached and the drawer unlocked.
     */
    private void setButtonsEnabled(boolean enabled) {
        AppCompatButton resetButton = findViewById(R.id.btnReset);
        AppCompatButton priceListsButton = findViewById(R.id.btnPriceLists);
        AppCompatButton configurateButton = findViewById(R.id.btnConfig);
        AppCompatButton localizeButton = findViewById(R.id.btnLocalize);
        DrawerLayout drawerLayout = findViewById(R.id.DrawerLayoutConfig);

        if (resetButton != null) {
            resetButton.setOnClickListener(enabled ? new ResetButtonListener() : null);
        }

        if (priceListsButton != null) {
            priceListsButton.setOnClickListener(enabled ? new PriceListsButtonListener() : null);
        }

        if (configurateButton != null) {
            configurateButton.setOnClickListener(enabled ? new ConfigButtonListener() : null);
        }

        if (localizeButton != null) {
            localizeButton.setOnClickListener(enabled ? new LocalizeButtonListener() : null);
        }


        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Missing values show as empty text; the holder format receives the first name and then the
     * last name.
     */
    private void displayUserData(SharedPreferences preferences) {
        AppCompatTextView merchantCompanyNameTextView = findViewById(R.id.ChoiceActivity_merchant_name);
        AppCompatTextView nameAndSurnameTextView = findViewById(R.id.ChoiceActivity_name_and_surname);

        if (merchantCompanyNameTextView != null) {
            merchantCompanyNameTextView.setText(preferences.getString(Constants.USER_MERCHANT_COMPANY_NAME, ""));
        }

        if (nameAndSurnameTextView != null) {
            nameAndSurnameTextView.setText(String.format(getString(R.string.holder),
                    preferences.getString(Constants.USER_FIRST_NAME,""),
                    preferences.getString(Constants.USER_LAST_NAME,"")));
        }
    }

    private void displayUserDataSidebar(SharedPreferences preferences) {
        AppCompatTextView nameTextView = findViewById(R.id.nameTextView);
        AppCompatTextView surnameTextView = findViewById(R.id.surnameTextView);

        if (nameTextView != null) {
            nameTextView.setText(preferences.getString(Constants.USER_FIRST_NAME, ""));
        }

        if (surnameTextView != null) {
            surnameTextView.setText(preferences.getString(Constants.USER_LAST_NAME, ""));
        }
    }



    /**
     * The dialog appears only when an adapter exists and is off; on a device without an adapter
     * nothing happens. OK opens the system Bluetooth settings for a result, checked in
     * onActivityResult, and cancel finishes the activity.
     */
    private void checkBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            showAlertDialog(getString(R.string.no_bluetooth_dialog_text), getString(android.R.string.ok),getString(android.R.string.cancel),
                    (dialog, which) -> {
                        Intent enableBtIntent = new Intent();
                        enableBtIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivityForResult(enableBtIntent, Constants.BLUETOOTH_SETTINGS_REQUEST_CODE);
                    },
                    (dialog, which) -> {
                        ToastManager.showCustomToast(R.string.bluetooth_enable_failure, ChoiceActivity.this);
                        ChoiceActivity.this.finish();
                    });
        }
    }


    /**
     * syncManager stays null until all permissions are granted and, at start, a token is stored;
     * before that, sidebar sync and logout do nothing and show no progress bar.
     */
    private void sendPackets(OperationsTaskFluxType taskFluxType){
        // Without network the user gets a toast and no progress bar is shown; otherwise the bar is
        // shown before sync and one of the sync callbacks hides it again.
        if (!NetworkUtils.phoneIsConnectedToInternet(ChoiceActivity.this)) {
            ToastManager.showCustomToast(R.string.no_networks_available, ChoiceActivity.this);
        } else {
            if (syncManager != null) {
                showProgressBar();
                syncManager.sync(taskFluxType);
            }
        }
    }


    /**
     * The toolbar title is cleared, and the sidebar list is filled from the sidebar_titles array
     * with this activity as the click listener, so an item's position there is the position
     * onClick switches on.
     */
    private void initToolbarAndSidebar() {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.tool_bar);
        if(toolbar != null) {
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = findViewById(R.id.activity_choice_recycler_view);
        if(recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            SharedPreferences sharedPref = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            RecyclerView.Adapter adapter = new SidebarAdapter(getResources().getStringArray(R.array.sidebar_titles), ChoiceActivity.this, sharedPref);
            recyclerView.setAdapter(adapter);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ChoiceActivity.this);
            recyclerView.setLayoutManager(layoutManager);
        }

        DrawerLayout drawerLayout = findViewById(R.id.DrawerLayoutConfig);
        if(drawerLayout != null) {
            // The toggle links the toolbar's navigation button to the drawer; syncState sets the
            // indicator to match the drawer's current state.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(ChoiceActivity.this, drawerLayout, toolbar,
                    R.string.openDrawer, R.string.closeDrawer) {
            };
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

    }

    private void resetStoredConfigurationPacket() {
        Log.i(LOG_TAG, "resetStoredConfigurationPacket");
        SharedPreferences messagePreferences = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // apply updates the preferences in memory at once and writes to disk in the background.
        SharedPreferences.Editor editor = messagePreferences.edit();
        editor.putString(Constants.CONFIG_PACKET_V1, "");
        editor.putString(Constants.CONFIG_PACKET_V2, "");
        editor.apply();
    }

    /**
     * Same sequence as the reset button, but reached from the sidebar and launching MainActivity
     * for tag configuration.
     */
    private void configureTag() {
        setButtonsEnabled(false);
        SharedPreferences.Editor editor = ChoiceActivity.this.getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.CONFIG_PACKET_V1, "");
        editor.putString(Constants.CONFIG_PACKET_V2, "");
        editor.apply();

        Intent intent = new Intent(ChoiceActivity.this, MainActivity.class);
        intent.putExtra(Constants.OPERATION_TYPE, OperationType.CONFIGURE_TAG);
        startActivity(intent);
    }




    /* Gestisce il caso in cui non ci sono dati da sincronizzare */
    public void alreadyUpToDate(OperationsTaskFluxType taskFluxType) {
        // With nothing to send, a manual sync shows an up-to-date toast, a logout goes straight to
        // the login screen, and a background sync stays silent.
        hideProgressBar();
        switch (taskFluxType) {
            case SYNC:
                ToastManager.showCustomToast(R.string.up_to_date, ChoiceActivity.this);
                break;
            case LOGOUT:
                logout();
                break;
            default:
                break;
        }
    }



    @Override
    public void onClick(View view, int position,String menuItem) {
        // Positions 2 to 6 open the profile, sync, configure a tag, email the log or log out; any
        // other position only closes the drawer.
        switch (position) {
            //ProfileButton
            case 2:
                startActivity(new Intent(ChoiceActivity.this, ProfileActivity.class));
                break;
            case 3:
                sendPackets(OperationsTaskFluxType.SYNC);
                break;
            case 4:
                configureTag();
                break;
            case 5:
                sendLogThroughEmail();
                break;
            case 6:
                // Logout first syncs: the login screen opens from alreadyUpToDate when nothing was
                // pending, or otherwise the outcome is shown by
                // OperationsUtil.showOutcomeOnLogout.
                sendPackets(OperationsTaskFluxType.LOGOUT);
                break;
            default:
                break;
        }
        // Runs after every item, including those that open another screen.
        DrawerLayout drawerLayout = findViewById(R.id.DrawerLayoutConfig);
        if(drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void syncFailedWithException(Exception exception,OperationsTaskFluxType taskFluxType) {
        Log.i(LOG_TAG, "syncFailedWithException: " + exception.getMessage());
        hideProgressBar();
        // A connection failure always shows the no-network toast, even for background syncs; other
        // exceptions show a toast only when the sync was started by the user.
        if (exception instanceof BaseHttpAsyncTask.ConnectionFailedException) {
            ToastManager.showCustomToast(R.string.no_networks_available, ChoiceActivity.this);
        }
        else {
            Log.e(LOG_TAG, "Errore in alreadyLocalizedTaskFailedWithException: " + exception.getMessage());

            if(!taskFluxType.equals(OperationsTaskFluxType.BACKGROUND)) {
                ToastManager.showCustomToast(R.string.unexpected_error, ChoiceActivity.this);
            }
        }
    }


    @Override
    public void syncFailedWithHttpStatusCode(int statusCode, OperationsTaskFluxType taskFluxType) {
        Log.e(LOG_TAG, "syncFailedWithHttpStatusCode(): " + statusCode);
        hideProgressBar();
        // 400 and 401 show a dialog whose OK opens the login screen, whatever the flux type; 500
        // and any other code show a toast only for non-background syncs.
        switch (statusCode){
            case 400:
            case 401:
                showAlertDialog(getString(R.string.invalid_authentication_key), getString(android.R.string.ok), (dialog, which) -> {
                    logout();
                });
                break;
            case 500:
                if(!taskFluxType.equals(OperationsTaskFluxType.BACKGROUND)) {
                    ToastManager.showCustomToast(R.string.internal_server_error, ChoiceActivity.this);
                }
                break;
            default:
                Log.e(LOG_TAG, "Errore: http status code inatteso in syncFailedWithHttpStatusCode: " + statusCode);
                if(!taskFluxType.equals(OperationsTaskFluxType.BACKGROUND)) {
                    ToastManager.showCustomToast(R.string.unexpected_error, ChoiceActivity.this);
                }
        }
    }


    @Override
    public void syncSuccessful(OperationResponseList operationResponseList, OperationResponseList rollbackResponseList, SaveCoordinatesResponseDTO saveCoordinatesResponseDTO,SaveCoordinatesResponseDTO rollbackSaveCoordinatesResponse, OperationsTaskFluxType taskFluxType) {
        Log.i(LOG_TAG, "syncSuccessful()");
        hideProgressBar();
         // All four results null means nothing was pending, which alreadyUpToDate handles per flux
         // type.
         if(operationResponseList == null && rollbackResponseList == null && saveCoordinatesResponseDTO == null && rollbackSaveCoordinatesResponse == null){
             alreadyUpToDate(taskFluxType);
         }
                else{
                    // Background and manual syncs show their outcome the same way; logout has its
                    // own outcome handling.
                    switch (taskFluxType){
                        case BACKGROUND:
                        case SYNC:
                            OperationsUtil.showOutcomeOnSync(ChoiceActivity.this,operationResponseList,rollbackResponseList,saveCoordinatesResponseDTO,rollbackSaveCoordinatesResponse);
                            break;
                        case LOGOUT:
                            OperationsUtil.showOutcomeOnLogout(ChoiceActivity.this,operationResponseList,rollbackResponseList,saveCoordinatesResponseDTO,rollbackSaveCoordinatesResponse);
                            break;
                        default:
                            Log.e(LOG_TAG, "Errore in syncSuccessful - caso non previsto: " + taskFluxType.toString());
                            break;
                    }
                }
    }


    /**
     * OK on the permanently-denied dialog: dismisses it and finishes the activity.
     */
    private class StronglyDeniedPermissionsListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ChoiceActivity.this.finish();
        }
    }

    /**
     * OK on the denied dialog: dismisses it and requests all permissions again.
     */
    private class DeniedPermissionsListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            requestAllMandatoryPermissions();
        }
    }

    /**
     * Disables the buttons, clears both configuration packets and opens MainActivity for a reset;
     * no network is needed.
     */
    private class ResetButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ChoiceActivity.this.setButtonsEnabled(false);
            SharedPreferences.Editor editor = ChoiceActivity.this.getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, MODE_PRIVATE).edit();
            editor.putString(Constants.CONFIG_PACKET_V1, "");
            editor.putString(Constants.CONFIG_PACKET_V2, "");
            editor.apply();
            Intent intent = new Intent(ChoiceActivity.this, MainActivity.class);
            intent.putExtra(Constants.OPERATION_TYPE,OperationType.RESET_SLAVE);
            ChoiceActivity.this.startActivity(intent);
        }
    }

    private class PriceListsButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without network the buttons stay enabled and only a toast is shown.
            if (!NetworkUtils.phoneIsConnectedToInternet(ChoiceActivity.this)) {
                ToastManager.showCustomToast(R.string.no_networks_available, ChoiceActivity.this);
            } else {
                ChoiceActivity.this.setButtonsEnabled(false);
                Intent intent = new Intent(ChoiceActivity.this, ConfigListActivity.class);
                intent.putExtra(Constants.OPERATION_TYPE,OperationType.PRICE_LIST_MASTER);
                ChoiceActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Same network check as the price list button, but opens ConfigListActivity for configuring
     * instead.
     */
    private class ConfigButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.phoneIsConnectedToInternet(ChoiceActivity.this)) {
                ToastManager.showCustomToast(R.string.no_networks_available, ChoiceActivity.this);
            } else {
                ChoiceActivity.this.setButtonsEnabled(false);
                Intent intent = new Intent(ChoiceActivity.this, ConfigListActivity.class);
                intent.putExtra(Constants.OPERATION_TYPE,OperationType.CONFIGURE_SLAVE);
                ChoiceActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Same steps as the reset button, with the localize operation type; it needs no network
     * either.
     */
    private class LocalizeButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ChoiceActivity.this.setButtonsEnabled(false);
            SharedPreferences.Editor editor = ChoiceActivity.this.getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, MODE_PRIVATE).edit();
            editor.putString(Constants.CONFIG_PACKET_V1, "");
            editor.putString(Constants.CONFIG_PACKET_V2, "");
            editor.apply();
            Intent intent = new Intent(ChoiceActivity.this, MainActivity.class);
            intent.putExtra(Constants.OPERATION_TYPE,OperationType.LOCALIZE_SLAVE);
            ChoiceActivity.this.startActivity(intent);
        }
    }
}
