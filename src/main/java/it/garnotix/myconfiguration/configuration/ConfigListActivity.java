/*
 * Shows the machine configurations the server returns for the operation type given in the starting
 * intent. The user narrows them with four spinners, and a tap stores the chosen item in shared
 * preferences, then opens SelectedConfigurationActivity. onCreate reads the access token and
 * operation type, and onResume starts the fetch. For the two configure types, the master task's
 * success starts the slave task, and that task's success callback receives both lists. For the
 * price-list type, a single configured-machines task supplies the list. populateUI then fills
 * configurationList, builds the list and spinners, blanks the V1/V2 packet entries and hides the
 * progress bar.
 */
package it.garnotix.myconfiguration.configuration;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.adapter.ConfigAdapter;
import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkUtils;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.ToastManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ConfigListActivity extends ActivityWithDialogs {

    private final static String LOG_TAG = "ConfigListActivity";

    private LinearLayout noPendingConfigLayout;
    private TextView noPendingConfigText;
    private LinearLayout layoutFilters;
    private LinearLayout layoutConfigs;

    /**
     * Current spinner selections. An empty string means that field is not filtered on; any other
     * value must equal the item's field exactly.
     */
    private String filterAddress = "", filterLocation = "", filterSerial = "", filterCities = "";
    /**
     * Spinner entries, rebuilt by populateList. Each starts with an empty entry that stands for
     * "no filter".
     */
    private ArrayList<String> serialNumbers, addresses, locations, cities;
    /**
     * configurationList holds every item from the last successful fetch; filteredList holds the
     * subset that passes all four filters and backs the clickable list.
     */
    private List<PendingConfigurationDTO> configurationList, filteredList;
    private ConfigAdapter arrayAdapter;
    private ListView listView;

    /**
     * Both come from onCreate; the activity finishes at once if either is missing, so later
     * methods rely on them being non-null.
     */
    private String accessToken;
    private OperationType operationType;

    /**
     * Wires up the views, reads the token from shared preferences and the operation type from the
     * intent, and picks the hint text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // Registers the progress bar used by the showProgressBar/hideProgressBar calls in the
        // fetch and its callbacks.
        setProgressBarViews(findViewById(R.id.activity_config_progress_bar), null);

        initToolbar();

        noPendingConfigLayout = findViewById(R.id.noPendingConfigurationPanel);
        noPendingConfigText = findViewById(R.id.noPendingConfigurationText);
        layoutFilters = findViewById(R.id.layoutFilters);
        layoutConfigs = findViewById(R.id.layoutConfigs);
        // The list stays hidden until a fetch result arrives and getConfigurationMachines decides
        // what to show.
        layoutConfigs.setVisibility(View.INVISIBLE);
        listView = findViewById(R.id.listViewCustom);


        configurationList = new ArrayList<PendingConfigurationDTO>();
        filteredList = new ArrayList<PendingConfigurationDTO>();

        SharedPreferences sharedPreferences = getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, MODE_PRIVATE);

        accessToken = sharedPreferences.getString(Constants.ACCESS_TOKEN, null);
        operationType = (OperationType) getIntent().getSerializableExtra(Constants.OPERATION_TYPE);
        // Without a token no request can be made, and without an operation type there is no way to
        // choose a request, so the activity shows an error and closes.
        if (accessToken == null || operationType == null) {
            ToastManager.showCustomToast(R.string.unexpected_error, this);
            finish();
            return;
        }

        AppCompatTextView hintTextView = findViewById(R.id.activity_config_hint_text);
        // Operation types not listed here keep whatever hint text the layout defines.
        switch(operationType) {
            case PRICE_LIST_MASTER:
                hintTextView.setText(getString(R.string.select_price_list));
                break;
            case CONFIGURE_SLAVE:
            case CONFIGURE_MASTER:
                hintTextView.setText(getString(R.string.select_conf));
                break;
        }
    }

    /**
     * Blanks the V1/V2 packet entries when the user comes back to this screen, so entries written
     * by an earlier tap are not left behind.
     */
    @Override
    protected void onRestart() {
        initConfiguration();
        super.onRestart();
    }


    /**
     * Refetches each time the activity comes to the foreground, so the list reflects the server
     * after the user returns from a configuration.
     */
    @Override
    protected void onResume() {
        fetchPendingConfigurations();
        super.onResume();
    }

    /**
     * Sets the V1 and V2 configuration packet entries to empty strings in the shared file that the
     * item click later fills.
     */
    private void initConfiguration() {
        Log.i(LOG_TAG, "initConfiguration");
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, MODE_PRIVATE).edit();

        editor.putString(Constants.CONFIG_PACKET_V1, "");
        editor.putString(Constants.CONFIG_PACKET_V2, "");
        editor.apply();
    }

    /**
     * Starts the request that matches operationType; the result reaches this activity through the
     * task callbacks below.
     */
    private void fetchPendingConfigurations() {
        // With no connection it only shows a toast; the progress bar is not shown and the current
        // list stays as it is.
        if (!NetworkUtils.phoneIsConnectedToInternet(this)) {
            ToastManager.showCustomToast(R.string.no_networks_available, this);
            return;
        }
        showProgressBar();
        switch (operationType) {
            case CONFIGURE_SLAVE:
            case CONFIGURE_MASTER:
                // Only the master list is requested here; pendingMasterConfigTaskSucceeded then
                // requests the slave list, so the progress bar stays up across both requests.
                new PendingMasterConfigurationsTask(this).execute(new PendingMasterConfigurationsTaskParameters(accessToken));
                break;
            case PRICE_LIST_MASTER:
                new ConfiguredMasterMachinesTask(this).execute(new ConfiguredMasterMachinesTaskParameters(accessToken));
                break;
        }
    }

    /**
     * Replaces configurationList with the fetched items and switches between the list and the
     * empty-state panel.
     */
    private void getConfigurationMachines(List<PendingConfigurationDTO> pendingConfigurations) {
        configurationList.clear();
        configurationList.addAll(pendingConfigurations);
        // An empty result hides the filters and the list. Only the price-list mode swaps in its
        // own empty text; the other modes keep the text from the layout.
        if (configurationList.size() == 0) {
            noPendingConfigLayout.setVisibility(View.VISIBLE);
            layoutFilters.setVisibility(View.GONE);
            layoutConfigs.setVisibility(View.GONE);
            if (operationType == OperationType.PRICE_LIST_MASTER) {
                noPendingConfigText.setText(getString(R.string.NO_CONFIGURED_MACHINE));
            }
        } else {
            layoutFilters.setVisibility(View.VISIBLE);
            layoutConfigs.setVisibility(View.VISIBLE);
            noPendingConfigLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the four spinner value lists from configurationList and shows the unfiltered list.
     * Each list gets a leading "" and then one value per item in list order, duplicates kept. For
     * example, two items both in city "A" give cities ["", "A", "A"].
     */
    private void populateList() {
        ArrayList<String> helperSerialNumbers = new ArrayList<String>(), helperAddresses = new ArrayList<String>(), helperLocations = new ArrayList<String>(), helperCities = new ArrayList<String>();

        helperSerialNumbers.clear();
        helperAddresses.clear();
        helperLocations.clear();
        helperCities.clear();

        helperSerialNumbers.add("");
        helperAddresses.add("");
        helperLocations.add("");
        helperCities.add("");

        for (int i = 0; i < configurationList.size(); i++) {
            helperSerialNumbers.add(configurationList.get(i).getSerialNumber());
            helperAddresses.add(configurationList.get(i).getAddress());
            helperLocations.add(configurationList.get(i).getLocality());
            helperCities.add(configurationList.get(i).getCity());
        }
        serialNumbers = helperSerialNumbers;
        addresses = helperAddresses;
        locations = helperLocations;
        cities = helperCities;

        // The adapter gets its own copy of the list, so later clear/addAll calls on
        // configurationList do not change what is displayed.
        ArrayList<PendingConfigurationDTO> usedList = new ArrayList<PendingConfigurationDTO>(configurationList);

        // This adapter has no click listener; taps only start working once filterList has run and
        // attached one.
        arrayAdapter = new ConfigAdapter(this, usedList);
        listView.setAdapter(arrayAdapter);

        arrayAdapter = new ConfigAdapter(this, usedList);
    }

    /**
     * Keeps an item only if each of the four filters is empty or equals the matching field. With
     * filterCities "A" and the others empty, only items whose city is "A" remain. Calling equals
     * on the filter side means an item with a null field is dropped only when that filter is
     * non-empty.
     */
    private void filterList() {
        filteredList.clear();

        for (int i = 0; i < configurationList.size(); i++) {
            if (!(filterSerial.equals("") || filterSerial.equals(configurationList.get(i).getSerialNumber())))
                continue;

            if (!(filterCities.equals("") || filterCities.equals(configurationList.get(i).getCity())))
                continue;

            if (!(filterAddress.equals("") || filterAddress.equals(configurationList.get(i).getAddress())))
                continue;

            if (!(filterLocation.equals("") || filterLocation.equals(configurationList.get(i).getLocality())))
                continue;

            filteredList.add(configurationList.get(i));
        }

        // Empties the previous adapter before a new one replaces it on the ListView.
        arrayAdapter.clear();

        ArrayList<PendingConfigurationDTO> usedList = new ArrayList<PendingConfigurationDTO>(filteredList);

        arrayAdapter = new ConfigAdapter(this, usedList);
        listView.setAdapter(arrayAdapter);
        // The listener is set again on every filter change, and each call replaces the previous
        // one. Positions refer to the adapter that holds filteredList.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Log.i(LOG_TAG, "position: " + position);
            PendingConfigurationDTO dto = (PendingConfigurationDTO) listView.getItemAtPosition(position);

            // These common fields are written for every kind of item, so the next screen can read
            // them whatever the mode.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, MODE_PRIVATE).edit();

            editor.putLong(Constants.MACHINE_CONFIGURATION_ID, dto.getConfigurationId());
            editor.putString(ConstantsBLE.FRIENDLY_NAME, dto.getFriendlyName());
            editor.putString(ConstantsBLE.SERIAL_NUMBER, dto.getSerialNumber());
            editor.putString(Constants.LOCATION, dto.getLocality());
            editor.putString(Constants.CITY, dto.getCity());
            editor.putString(Constants.ADDRESS, dto.getAddress());
            editor.putLong(ConstantsBLE.LOCATION_CODE, dto.getLocationCode());

            Intent intent = new Intent(this, SelectedConfigurationActivity.class);

            // The cast depends on the price-list fetch building its list only from master items
            // (see configuredMasterMachinesTaskSucceeded).
            if (operationType == OperationType.PRICE_LIST_MASTER) {
                PendingMasterConfigurationDTO pendingMasterConfigurationDTO = (PendingMasterConfigurationDTO) dto;
                editor.putString(Constants.CASH_LIST_P1, pendingMasterConfigurationDTO.getCashListConfigurationP1());
                editor.putString(Constants.CASH_LIST_P2, pendingMasterConfigurationDTO.getCashListConfigurationP2());
                editor.putString(Constants.CASHLESS1_LIST_P1, pendingMasterConfigurationDTO.getCashless1ListConfigurationP1());
                editor.putString(Constants.CASHLESS1_LIST_P2, pendingMasterConfigurationDTO.getCashless1ListConfigurationP2());
                editor.putString(Constants.CASHLESS2_LIST_P1, pendingMasterConfigurationDTO.getCashless2ListConfigurationP1());
                editor.putString(Constants.CASHLESS2_LIST_P2, pendingMasterConfigurationDTO.getCashless2ListConfigurationP2());
                intent.putExtra(Constants.OPERATION_TYPE, OperationType.PRICE_LIST_MASTER);

            } else if (dto instanceof PendingMasterConfigurationDTO){
                PendingMasterConfigurationDTO pendingMasterConfigurationDTO = (PendingMasterConfigurationDTO) dto;
                editor.putString(Constants.CONFIG_PACKET_MASTER, pendingMasterConfigurationDTO.getHexMasterConfiguration());
                intent.putExtra(Constants.OPERATION_TYPE,OperationType.CONFIGURE_MASTER);

            } else {
                // Anything that is not a master item is treated as a slave item; the merged list
                // in pendingSlaveConfigTaskSucceeded contains only these two kinds.
                PendingSlaveConfigurationDTO pendingSlaveConfigurationDTO = (PendingSlaveConfigurationDTO) dto;
                editor.putString(Constants.CASHLESS_ADDRESS, pendingSlaveConfigurationDTO.getCashless());
                editor.putString(Constants.CONFIG_PACKET_V1, pendingSlaveConfigurationDTO.getHexConfigurationV1());
                editor.putString(Constants.CONFIG_PACKET_V2, pendingSlaveConfigurationDTO.getHexConfigurationV2());
                editor.putString(Constants.CONFIG_PACKET_V3, pendingSlaveConfigurationDTO.getHexConfigurationV3());
                intent.putExtra(Constants.OPERATION_TYPE,OperationType.CONFIGURE_SLAVE);
            }
                // apply() updates the in-memory preferences at once, so the activity started next
                // already sees these values.
                editor.apply();
                startActivity(intent);
        });
    }

    /**
     * Gives each spinner its value list and a listener that stores the selection in its filter
     * field and then reruns filterList. When an adapter is set, the spinner reports its first
     * entry ("") as selected, which runs filterList with that filter cleared and attaches the
     * click listener.
     */
    private void populateSpinner() {
        Spinner spinner = findViewById(R.id.spinner);
        Spinner spinnerLoc = findViewById(R.id.spinnerLoc);
        Spinner spinnerAddress = findViewById(R.id.spinnerAddress);
        Spinner spinnerCity = findViewById(R.id.spinnerCity);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, serialNumbers);
        ArrayAdapter<String> adapterLoc = new ArrayAdapter<String>(this, R.layout.my_spinner_item, locations);
        ArrayAdapter<String> adapterAddr = new ArrayAdapter<String>(this, R.layout.my_spinner_item, addresses);
        ArrayAdapter<String> adapterCities = new ArrayAdapter<String>(this, R.layout.my_spinner_item, cities);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterLoc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterAddr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterCities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinnerLoc.setAdapter(adapterLoc);
        spinnerAddress.setAdapter(adapterAddr);
        spinnerCity.setAdapter(adapterCities);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the leading empty entry clears this filter, because filterList treats
                // "" as a match for every item.
                filterSerial = parent.getItemAtPosition(position).toString();
                filterList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(LOG_TAG, "onNothingSelected");
            }
        });

        spinnerLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterLocation = parent.getItemAtPosition(position).toString();
                filterList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(LOG_TAG, "onNothingSelected");
            }
        });

        spinnerAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterAddress = parent.getItemAtPosition(position).toString();
                filterList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(LOG_TAG, "onNothingSelected");
            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterCities = parent.getItemAtPosition(position).toString();
                filterList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(LOG_TAG, "onNothingSelected");
            }
        });
    }

    /**
     * Blanks the toolbar title before making it the action bar.
     */
    private void initToolbar() {
        Toolbar myToolbar = findViewById(R.id.tool_bar);
        if (myToolbar != null) {
            myToolbar.setTitle("");
        }
        setSupportActionBar(myToolbar);
    }

    /**
     * The order matters: configurationList must be filled before populateList and populateSpinner
     * read it. The progress bar is hidden only after the screen has been rebuilt.
     */
    private void populateUI(List<PendingConfigurationDTO> pendingConfigurations) {
        getConfigurationMachines(pendingConfigurations);
        populateList();
        populateSpinner();
        initConfiguration();
        hideProgressBar();
    }

    /**
     * Dialog button handler for an authentication failure: it opens the login screen, while this
     * activity stays in the back stack.
     */
    private class LaunchLoginListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            Intent intent = new Intent(ConfigListActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * ********************************************* GESTIONE CALLBACK WEB SERVICES **********************************************
     */

    /***** PendingSlaveConfigurationsTask *****/
    public void pendingSlaveConfigTaskSucceeded(PendingSlaveConfigurationList pendingSlaveConfigurations, List<PendingMasterConfigurationDTO> pendingMasterConfigurations) {
        // Called after the chained master and slave requests have both succeeded. The list puts
        // slave items first, then master items, and this becomes the display order.
        Log.i(LOG_TAG, "pendingSlaveConfigTaskSucceeded");

        List<PendingConfigurationDTO> configurations = new ArrayList<>();
        configurations.addAll(pendingSlaveConfigurations.getPendingMachineConfigurations());
        configurations.addAll(pendingMasterConfigurations);

        populateUI(configurations);

    }

    public void pendingSlaveConfigTaskFailedWithHttpStatusCode(int statusCode) {
        Log.i(LOG_TAG, "pendingSlaveConfigTaskFailedWithHttpStatusCode: " + statusCode);
        hideProgressBar();

        // 400 and 401 are both treated as an invalid key and lead to the login screen. Every other
        // outcome closes this activity once the dialog button is pressed.
        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            showAlertDialog(getString(R.string.invalid_authentication_key), getString(android.R.string.ok), new LaunchLoginListener());

        } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            showAlertDialog(getString(R.string.internal_server_error), getString(R.string.retry), (dialog, which) -> finish());

        } else {
            Log.e(LOG_TAG, "Errore: PendingSlaveConfigurationsTask produce status code inatteso = " + statusCode);
            showAlertDialog(getString(R.string.unexpected_error), getString(android.R.string.ok), (dialog, which) -> finish());
        }
    }

    public void pendingSlaveConfigTaskFailedWithException(Exception e) {
        Log.i(LOG_TAG, "pendingSlaveConfigTaskFailedWithException: " + e.getMessage());
        hideProgressBar();

        // ConnectionFailedException gets a dedicated no-network message; any other exception gets
        // the generic error.
        if (e instanceof BaseHttpAsyncTask.ConnectionFailedException) {
            showAlertDialog(getString(R.string.no_networks_available), getString(android.R.string.ok), (dialog, which) -> finish());

        } else {
            showAlertDialog(getString(R.string.unexpected_error), getString(android.R.string.ok), (dialog, which) -> finish());
        }
    }

    /***** PendingMasterConfigurationsTask *****/

    public void pendingMasterConfigTaskSucceeded(PendingMasterConfigurationList pendingMasterConfigurations) {
        // Passes the master list to the slave task so that its success callback gets both lists
        // together. A failure of the slave request is reported through the pendingSlave callbacks
        // instead.
        Log.i(LOG_TAG, "pendingMasterConfigTaskSucceeded");

        // Eseguo la PendingSlaveConfigurationsTask per ricevere, insieme all'elenco di
        // configurazioni per le macchine Master, anche l'elenco di configurazioni per le macchine Slave.
        new PendingSlaveConfigurationsTask(this, pendingMasterConfigurations.getPendingMachineConfigurations()).execute(new PendingSlaveConfigurationsTaskParameters(accessToken));
    }

    /**
     * Maps status codes in the same way as the slave-request handler, so the user sees the same
     * dialogs whichever of the two chained requests fails.
     */
    public void pendingMasterConfigTaskFailedWithHttpStatusCode(int statusCode) {
        Log.i(LOG_TAG, "pendingMasterConfigTaskFailedWithHttpStatusCode: " + statusCode);
        hideProgressBar();

        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            showAlertDialog(getString(R.string.invalid_authentication_key), getString(android.R.string.ok), new LaunchLoginListener());

        } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            showAlertDialog(getString(R.string.internal_server_error), getString(R.string.retry), (dialog, which) -> finish());

        } else {
            Log.e(LOG_TAG, "Errore: PendingMasterConfigurationsTask produce status code inatteso = " + statusCode);
            showAlertDialog(getString(R.string.unexpected_error), getString(android.R.string.ok), (dialog, which) -> finish());
        }
    }

    public void pendingMasterConfigTaskFailedWithException(Exception e) {
        Log.i(LOG_TAG, "pendingMasterConfigTaskFailedWithException: " + e.getMessage());
        hideProgressBar();

        if (e instanceof BaseHttpAsyncTask.ConnectionFailedException) {
            showAlertDialog(getString(R.string.no_networks_available), getString(android.R.string.ok), (dialog, which) -> finish());

        } else {
            showAlertDialog(getString(R.string.unexpected_error), getString(android.R.string.ok), (dialog, which) -> finish());
        }
    }

    /***** ConfiguredMasterMachinesTask *****/

    public void configuredMasterMachinesTaskSucceeded(PendingMasterConfigurationList configuredMasterMachines) {
        Log.i(LOG_TAG, "configuredMasterMachinesTaskSucceeded");

        // The list is copied into a new ArrayList because a List of master items cannot be passed
        // where a List<PendingConfigurationDTO> is expected.
        populateUI(new ArrayList<PendingConfigurationDTO>(configuredMasterMachines.getPendingMachineConfigurations()));
    }

    /**
     * Same status-code handling as the other two tasks, applied to the price-list request.
     */
    public void configuredMasterMachinesTaskFailedWithHttpStatusCode(int statusCode) {
        Log.i(LOG_TAG, "configuredMasterMachinesTaskFailedWithHttpStatusCode: " + statusCode);
        hideProgressBar();

        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            showAlertDialog(getString(R.string.invalid_authentication_key), getString(android.R.string.ok), new LaunchLoginListener());

        } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            showAlertDialog(getString(R.string.internal_server_error), getString(R.string.retry), (dialog, which) -> finish());

        } else {
            Log.e(LOG_TAG, "Errore: ConfiguredMasterMachinesTask produce status code inatteso = " + statusCode);
            showAlertDialog(getString(R.string.unexpected_error), getString(android.R.string.ok), (dialog, which) -> finish());
        }
    }

    /**
     * Same exception handling as the other two tasks: a connection failure gets its own message
     * and everything else the generic error.
     */
    public void configuredMasterMachinesTaskFailedWithException(Exception e) {
        Log.i(LOG_TAG, "pendingMasterConfigTaskFailedWithException: " + e.getMessage());
        hideProgressBar();

        if (e instanceof BaseHttpAsyncTask.ConnectionFailedException) {
            showAlertDialog(getString(R.string.no_networks_available), getString(android.R.string.ok), (dialog, which) -> finish());

        } else {
            showAlertDialog(getString(R.string.unexpected_error), getString(android.R.string.ok), (dialog, which) -> finish());
        }
    }
}
