/*
 * Shows a map centred on the device's position, tracks GPS fixes once location permissions are
 * granted, and saves the latest fix for the machine passed in the launching intent. Map readiness
 * leads to a permission check, then to centring on the last known location and to one-second,
 * high-accuracy updates whose callback fills the coordinate fields and, on the first fix, enables
 * the save button. Saving stores the fix in the local database as a master or regular
 * localization, then sends all pending master rows first and, once that succeeds, all pending
 * regular rows. The master response is kept in a field so both responses can feed one summary
 * message. Each table is cleared only when its own request succeeds; failures show a dialog that
 * either opens login or closes the task's activities.
 */
package it.garnotix.myconfiguration.localization;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.PermissionsUtil;
import it.garnotix.self_db.DBManager;
import it.garnotix.self_db.model.Localization;
import it.garnotix.self_db.model.MasterLocalization;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Objects;

/**
 * Activity che permette di salvare le coordinate di un distributore di cui è stato specificato l'id
 */
public class MapActivity
        extends ActivityWithDialogs
        implements OnMapReadyCallback, SaveCoordinatesTaskListener, SaveMasterCoordinatesTaskListener {

    /**
     * Tag used in the log calls and passed to the PermissionsUtil message builders.
     */
    private static final String LOG_TAG = "MapActivity";

    /**
     * Both intervals are in milliseconds, as the LocationRequest setters take them; with equal
     * values the fused provider is asked for, and capped at, about one fix per second.
     */
    private static final long REQUIRED_UPDATE_FREQ = 1000L;
    private static final long MAXIMUM_UPDATE_FREQ = 1000L;

    /**
     * Zoom passed to newLatLngZoom for the single initial camera move; later fixes never change
     * it.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 17;

    private SharedPreferences preferences;
    /**
     * Read from the intent extra; if the extra is absent it stays null, and the save path then
     * treats the machine as a regular one, since only LOCALIZE_MASTER selects the master table.
     */
    private OperationType operationType;
    private int merchantId;
    private int machineId;
    private AppCompatButton saveCoordinatesButton;

    private AppCompatTextView latitudeTextView;
    private AppCompatTextView longitudeTextView;
    /**
     * Latest fix, overwritten on each location callback; these values are what the save button
     * stores, and the button gets its listener only after the first fix sets them.
     */
    private double latitude;
    private double longitude;
    private AppCompatTextView accuracyTextView;
    /**
     * Assigned in onMapReady before any location request is made, so the location paths find it
     * set.
     */
    private GoogleMap googleMap = null;

    /**
     * One-shot flags: the camera moves only for the first usable position, leaving later panning
     * by the user alone, and the save button is enabled only once.
     */
    private boolean isCameraPlaced = false;
    private boolean coordinatesWereFound = false;

    /**
     * Holds the master save response between the two chained requests. onSaveCoordinatesCompleted
     * reads its machine list, so onSaveMasterCoordinatesCompleted must set it first; every outcome
     * of the second request resets it to null.
     */
    private SaveCoordinatesResponseDTO masterCoordinateResults = null;

    private DBManager dbManager;
    /**
     * A single instance so that the removeLocationUpdates call in onDestroy names the same
     * callback that was registered.
     */
    private final MyLocationCallback locationCallback = new MyLocationCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        ProgressBar progressBar = findViewById(R.id.activity_map_progress_bar);
        setProgressBarViews(progressBar, null);

        dbManager = DBManager.getInstance(getApplicationContext());

        // Without extras or the map fragment the method stops here: the fields stay unset and no
        // map callback is registered, so no location work or save can start.
        if (getIntent().getExtras() == null
                || (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map_fragment) == null)
            return;

        preferences = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, MODE_PRIVATE);
        machineId = getIntent().getExtras().getInt(ConstantsBLE.MACHINE_ID);
        merchantId = getIntent().getExtras().getInt(ConstantsBLE.MERCHANT_ID);
        operationType = (OperationType) getIntent().getExtras().getSerializable(Constants.OPERATION_TYPE);
        String friendlyName = getIntent().getExtras().getString(ConstantsBLE.FRIENDLY_NAME);
        AppCompatTextView friendlyNameTextView = findViewById(R.id.activity_map_friendly_name);
        friendlyNameTextView.setText(friendlyName);

        latitudeTextView = findViewById(R.id.activity_map_latitude);
        longitudeTextView = findViewById(R.id.activity_map_longitude);
        accuracyTextView = findViewById(R.id.activity_map_accuracy);
        saveCoordinatesButton = findViewById(R.id.activity_map_btn_save);

        AppCompatButton backButton = findViewById(R.id.activity_map_btn_back);
        // The back button and the system back key both call finishAffinity, closing this activity
        // together with the activities beneath it that share its affinity.
        backButton.setOnClickListener(new FinishAffinityListener());

        SupportMapFragment supportMapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.activity_map_fragment);

        // Set-up continues asynchronously in onMapReady once the map is available.
        supportMapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        // The updates end with the screen: the GPS stops, and the callback holds this activity.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /**
     * Gestisce lo status delle richieste dei permessi
     * @param requestCode codice della richiesta dei permessi
     * @param permissions nomi dei permessi richiesti
     * @param grantResults array contenente gli esiti delle approvazioni dei permessi
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code used by requestAllMandatoryPermissions; results for other codes are
        // ignored.
        if (requestCode == PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS_CODE) {
            // Reduces the permission and grant arrays to one of three outcomes; on a grant,
            // googleMap is already set, because permissions are only requested from onMapReady or
            // from the denial dialog.
            int permissionRequestOutcome = PermissionsUtil.permissionRequestOutcome(this,
                    permissions, grantResults);
            switch (permissionRequestOutcome) {
                case PermissionsUtil.ALL_PERMISSIONS_GRANTED: // permessi concessi
                    onGoogleMapReady();
                    break;
                case PermissionsUtil.PERMISSIONS_DENIED: // permessi negati
                    String permissionsDeniedMessage = PermissionsUtil.createPermissionsDeniedMessage(this, LOG_TAG, permissions, grantResults);
                    // On a plain denial, the dialog's button asks again, looping until the user
                    // grants or permanently denies.
                    showAlertDialog(permissionsDeniedMessage, getString(android.R.string.ok), new DeniedPermissionsListener());
                    break;
                case PermissionsUtil.PERMISSIONS_STRONGLY_DENIED: // permessi negati definitivamente
                    String permissionsStronglyDeniedMessage = PermissionsUtil.createPermissionsStronglyDeniedMessage(this, LOG_TAG, permissions, grantResults);
                    // On a permanent denial, only this activity closes, because this path calls
                    // finish rather than finishAffinity.
                    showAlertDialog(permissionsStronglyDeniedMessage, getString(android.R.string.ok), new StronglyDeniedPermissionsListener());
                    break;
            }
        }
    }

    /**
     * Visualizza la progress bar e imposta il colore del bottone di salvataggio
     */
    private void showProgressBarAndChangeBackground() {
        showProgressBar();
        // The gray background signals a request in progress; hideProgressBarAndChangeBackground
        // restores the orange one.
        saveCoordinatesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.uniform_gray));
    }

    /**
     * Nasconde la progress bar e imposta il colore del bottone di salvataggio
     */
    private void hideProgressBarAndChangeBackground() {
        hideProgressBar();
        saveCoordinatesButton.setBackground(ContextCompat.getDrawable(this, R.drawable.graded_orange));
        // Attaching the listener here is what enables saving: first on the first fix through
        // coordinatesFound, then again after each failed request, each time replacing the previous
        // listener instance.
        saveCoordinatesButton.setOnClickListener(new SaveCoordinatesClickListener());
    }

    private void coordinatesFound() {
        // Makes only the first fix trigger the enabling; later fixes just refresh the values.
        if (!coordinatesWereFound) {
            hideProgressBarAndChangeBackground();
            coordinatesWereFound = true;
        }
    }

    /**
     * Centra la mappa in base alla posizione che riceve, se la mappa non è stata
     * già centrata
     * @param lastKnownLocation posizione su cui centrare la mappa
     */
    private void placeCameraIfNeeded(Location lastKnownLocation) {
        // Both the last-known location and every update call this, so whichever brings the first
        // non-null position wins and the flag blocks later moves.
        if (!isCameraPlaced && googleMap != null && lastKnownLocation != null) {
            LatLng userCoordinates = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userCoordinates, DEFAULT_ZOOM_LEVEL));
            isCameraPlaced = true;
        }
    }

    /**
     * Permette alla Google Map di adattarsi alla posizione che l'utente sta attualmente occupando
     */
    private void onGoogleMapReady() throws SecurityException {

        // These location calls need the permissions, hence the declared SecurityException; callers
        // reach this method only after hasPermissions succeeds or a grant arrives.
        googleMap.setMyLocationEnabled(true);

        FusedLocationProviderClient fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this);

        // getLastLocation can deliver null when no cached fix exists, and placeCameraIfNeeded
        // ignores that; the updates requested below then centre the map.
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(this::placeCameraIfNeeded);

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(REQUIRED_UPDATE_FREQ);
        locationRequest.setFastestInterval(MAXIMUM_UPDATE_FREQ);

        // Results are delivered on the main looper, so the callback can touch views and fields
        // directly; updates continue until onDestroy removes them.
        fusedLocationProviderClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
        );
    }

    /**
     * Chiede all'utente di approvare le API necessarie per il funzionamento dell'activity
     */
    private void requestAllMandatoryPermissions() {
        ActivityCompat.requestPermissions(this,
                PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS,
                PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS_CODE);
    }

    /**
     * Controlla se l'utente abbia approvato i permessi necessari, altrimenti li richiede
     * @param googleMap mappa pronta all'uso
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the permission check so that the grant path in onRequestPermissionsResult
        // can use it.
        this.googleMap = googleMap;
        if (!PermissionsUtil.hasPermissions(this,
                PermissionsUtil.CHOICE_ACTIVITY_PERMISSIONS))
            requestAllMandatoryPermissions();
        else
            onGoogleMapReady();
    }

    /**
     * Metodo callback invocato quando l'operazione "Salva i dati del masterino" viene completata con successo
     * @see SaveMasterCoordinatesTaskListener
     * @param response contiene la risposta HTTP con cui la chiamata al backend si è conclusa
     */
    @Override
    public void onSaveMasterCoordinatesCompleted(SaveCoordinatesResponseDTO response, OperationsTaskFluxType fluxType) {
        Log.i(LOG_TAG, "onSaveMasterCoordinatesCompleted()");
        
        // Master rows are deleted only on success; on failure they stay in the table and are sent
        // again with the next save. The regular rows are then read and sent as the second request,
        // even when that list is empty.
        dbManager.deleteAllMasterLocalizations();

        List<Localization> localizationList = dbManager.getAllLocalizations();

        masterCoordinateResults = response;

        String accessToken = preferences.getString(Constants.ACCESS_TOKEN, null);

        showProgressBarAndChangeBackground();
        // requireNonNull throws if the token has left preferences since the click checked it;
        // runOnUiThread starts the task at once when already on the main thread and otherwise
        // posts it there.
        runOnUiThread(() -> new SaveCoordinatesTask(this, OperationsTaskFluxType.SEND_OPERATION_FIRST_ATTEMPT).execute(
                new SaveCoordinatesParameters(
                        Objects.requireNonNull(accessToken),
                        localizationList,
                        merchantId
                )
        ));
    }

    /**
     * Metodo callback invocato quando l'operazione "Salva i dati del masterino" fallisce
     * @see SaveMasterCoordinatesTaskListener
     * @param httpStatusCode status code della risposta HTTP
     */
    @Override
    public void onSaveMasterCoordinatesFailedWithHttpStatusCode(int httpStatusCode, OperationsTaskFluxType fluxType) {
        Log.d(LOG_TAG, "onSaveMasterCoordinatesFailedWithHttpStatusCode: " + httpStatusCode);

        hideProgressBarAndChangeBackground();

        // 400 and 401 both lead to the login screen; 500 shows the retry label, but its listener
        // closes the activities; any other code is logged and shown as unexpected.
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                showAlertDialog(getString(R.string.invalid_authentication_key),
                        getString(android.R.string.ok),
                        new LaunchLoginListener());
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                showAlertDialog(getString(R.string.internal_server_error),
                        getString(R.string.retry),
                        new FinishAffinityListener());
                break;
            default:
                Log.e(LOG_TAG, "Errore: SaveCoordinatesTask produce status code inatteso = " + httpStatusCode);
                showAlertDialog(getString(R.string.unexpected_error),
                        getString(android.R.string.ok),
                        new FinishAffinityListener());
                break;
        }
    }

    /**
     * Metodo callback invocato quando l'operazione "Salva i dati del masterino" produce un'eccezione
     * @see SaveMasterCoordinatesTaskListener
     * @param exception eccezione rilanciata dall'oggetto SaveCoordinatesTask
     */
    @Override
    public void onSaveMasterCoordinatesFailedWithException(Exception exception, OperationsTaskFluxType flux) {
        Log.d(LOG_TAG, "onSaveMasterCoordinatesFailedWithException: " + exception.getMessage());

        hideProgressBarAndChangeBackground();

        // ConnectionFailedException gets the coordinates-not-saved message and any other exception
        // gets the generic one; in both cases the master rows remain in the database.
        if (exception instanceof BaseHttpAsyncTask.ConnectionFailedException) {
            showAlertDialog(getString(R.string.coordinates_not_saved),
                    getString(android.R.string.ok),
                    new FinishAffinityListener());
        } else {
            showAlertDialog(getString(R.string.unexpected_error),
                    getString(android.R.string.ok),
                    new FinishAffinityListener());
        }
    }

    /**
     * Metodo callback invocato quando l'operazione di salvataggio delle coordinate è conclusa
     * @see SaveCoordinatesTaskListener
     * @param response contiene la risposta HTTP con cui la chiamata al backend si è conclusa
     */
    @Override
    public void onSaveCoordinatesCompleted(SaveCoordinatesResponseDTO response, OperationsTaskFluxType fluxType) {
        Log.d(LOG_TAG, "onSaveCoordinatesCompleted()");

        // Regular rows are cleared only here, on success, just as the master table is.
        dbManager.deleteAllLocalizations();

        hideProgressBarAndChangeBackground();

        //Un solo distributore e nessun risultato per i master: messaggio singolo,
        //altrimenti messaggio riepilogativo
        final String response_string;
        // Example: a regular machine is saved with no pending master rows; if the master response
        // lists no machines (an empty or null list both count for CollectionUtils.isEmpty) and
        // this response lists exactly one, that single item gives the message. Two regular rows,
        // or any master item, lead to the batch summary of both lists.
        if (response.getMachines().size() == 1 && CollectionUtils.isEmpty(masterCoordinateResults.getMachines())
        ) {
            response_string = LocalizationUtils.createSingleResponseMessage(response.getMachines().get(0), this);
        } else {
            response_string = LocalizationUtils.createBatchResponseMessage(response, masterCoordinateResults, this);
        }
        // Cleared so that a stale master response cannot mix into the summary of a later save.
        masterCoordinateResults = null;

        showAlertDialog(
                response_string,
                getString(android.R.string.ok),
                new FinishAffinityListener()
        );

    }

    /**
     * Metodo callback invocato quando l'operazione di salvataggio delle coordinate fallisce
     * @see SaveCoordinatesTaskListener
     * @param httpStatusCode status code della risposta HTTP
     */
    @Override
    public void onSaveCoordinatesFailedWithHttpStatusCode(int httpStatusCode, OperationsTaskFluxType fluxType) {
        Log.d(LOG_TAG, "onSaveCoordinatesFailedWithHttpStatusCode: " + httpStatusCode);

        hideProgressBarAndChangeBackground();

        // Reset on failure too, as the chained pair of requests ends here.
        masterCoordinateResults = null;
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                showAlertDialog(getString(R.string.invalid_authentication_key),
                        getString(android.R.string.ok),
                        new LaunchLoginListener());
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                showAlertDialog(getString(R.string.internal_server_error),
                        getString(R.string.retry),
                        new FinishAffinityListener());
                break;
            default:
                Log.e(LOG_TAG, "Errore: SaveCoordinatesTask produce status code inatteso = " + httpStatusCode);
                showAlertDialog(getString(R.string.unexpected_error),
                        getString(android.R.string.ok),
                        new FinishAffinityListener());
                break;
        }
    }

    /**
     * Metodo callback invocato quando l'operazione di salvataggio delle coordinate produce un'eccezione
     * @see SaveCoordinatesTaskListener
     * @param exception eccezione rilanciata dall'oggetto SaveCoordinatesTask
     */
    @Override
    public void onSaveCoordinatesFailedWithException(Exception exception, OperationsTaskFluxType fluxType) {
        Log.d(LOG_TAG, "onSaveCoordinatesFailedWithException: " + exception.getMessage());

        hideProgressBarAndChangeBackground();

        masterCoordinateResults = null;

        if (exception instanceof BaseHttpAsyncTask.ConnectionFailedException) {
            showAlertDialog(getString(R.string.coordinates_not_saved),
                    getString(android.R.string.ok),
                    new FinishAffinityListener());
        } else {
            showAlertDialog(getString(R.string.unexpected_error),
                    getString(android.R.string.ok),
                    new FinishAffinityListener());
        }
    }

    /**
     * Listener invocato quando l'utente non accetta i permessi
     */
    private class DeniedPermissionsListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            requestAllMandatoryPermissions();
        }
    }
    /**
     * Listener invocato quando l'utente nega pesantemente i permessi
     */
    private class StronglyDeniedPermissionsListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Refreshes the stored fix and the shown coordinates on each delivery; a null result or a null
     * position is skipped without changing anything.
     */
    private class MyLocationCallback extends LocationCallback {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            if (locationResult == null)
                return;

            Location currentLocation = locationResult.getLastLocation();

            if (currentLocation == null)
                return;

            placeCameraIfNeeded(currentLocation);
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();

            coordinatesFound();
            latitudeTextView.setText(String.valueOf(latitude));
            longitudeTextView.setText(String.valueOf(longitude));
            // Accuracy is the Location's estimate in metres, inserted through the placeholder of
            // the string resource.
            accuracyTextView.setText(getString(R.string.distance_placeholder, currentLocation.getAccuracy()));
        }
    }

    private class SaveCoordinatesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Without a saved token the click does nothing, and no row is stored.
            String accessToken = preferences.getString(Constants.ACCESS_TOKEN, null);
            if (accessToken == null)
                return;

            // The fix is queued in the local table for its kind; the query below then picks up
            // every pending master row, including rows left from earlier failed saves.
            if (operationType == OperationType.LOCALIZE_MASTER)
                dbManager.insertMasterLocalization(merchantId, machineId, latitude, longitude);
            else
                dbManager.insertLocalization(merchantId, machineId, latitude, longitude);

            // Master rows are always sent first, even for a regular machine and even when the list
            // is empty; the regular request starts only from onSaveMasterCoordinatesCompleted.
            List<MasterLocalization> localizationList = dbManager.getAllMasterLocalizations();

            showProgressBarAndChangeBackground();
            runOnUiThread(() -> new SaveMasterCoordinatesTask(MapActivity.this, OperationsTaskFluxType.SEND_OPERATION_FIRST_ATTEMPT).execute(
                    new SaveMasterCoordinatesParameters(accessToken, localizationList, merchantId)
            ));
        }
    }

    private class LaunchLoginListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens login on top of this activity without finishing it.
            Intent intent = new Intent(MapActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Implements both listener types so that one class closes the activities from the back button
     * and from every dialog.
     */
    private class FinishAffinityListener implements View.OnClickListener, DialogInterface.OnClickListener {
        @Override
        public void onClick(View view) {
            finishAffinity();
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishAffinity();
        }
    }

}
