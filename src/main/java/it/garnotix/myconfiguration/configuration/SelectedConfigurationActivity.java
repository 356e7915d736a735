/*
 * Shows the configuration chosen from the list and asks for confirmation before starting
 * MainActivity. The operation type comes from the launching intent and the machine details come
 * from shared preferences, so both must be in place before this screen opens. Master types hide
 * the cashless address and use master button backgrounds, while other types show the decoded
 * cashless address. Confirming passes the same operation type on and closes this task's activity
 * stack.
 */
package it.garnotix.myconfiguration.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.main.MainActivity;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.Utils;

import java.util.Objects;

public class SelectedConfigurationActivity extends ActivityWithDialogs {

    /**
     * Read once in onCreate and reused by the click handler. A null value makes the switch
     * statements on it throw a NullPointerException.
     */
    private OperationType operationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        operationType = (OperationType) intent.getSerializableExtra(Constants.OPERATION_TYPE);

        setContentView(R.layout.activity_selected_conf);

        final ProgressBar progressBar = findViewById(R.id.activity_selected_conf_progress_bar);
        // Registers the progress bar with the dialog base class; null is passed for the second
        // view.
        setProgressBarViews(progressBar, null);

        TextView friendlyName = findViewById(R.id.ccd_friendly_name);
        TextView sn = findViewById(R.id.ccd_serial_number);
        TextView loc = findViewById(R.id.ccd_location);
        TextView cit = findViewById(R.id.ccd_city);
        TextView add = findViewById(R.id.ccd_address);
        TextView labelCashless = findViewById(R.id.txtCashless);
        TextView cash = findViewById(R.id.ccd_cashless);
        TextView locCode = findViewById(R.id.ccd_location_code);
        TextView policyMask = findViewById(R.id.ccd_policy_mask);
        Button configure = findViewById(R.id.ccd_configure);
        Button backToList = findViewById(R.id.ccd_back_to_list);

        // Keys from the BLE library and from this app are read from one preferences file, and each
        // string falls back to the unknown text.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        // Prendiamo le comuni preferences
        String fName = preferences.getString(ConstantsBLE.FRIENDLY_NAME, getString(R.string.unknown));
        String mSn = preferences.getString(ConstantsBLE.SERIAL_NUMBER, getString(R.string.unknown));
        String mLoc = preferences.getString(Constants.LOCATION, getString(R.string.unknown));
        String mCit = preferences.getString(Constants.CITY, getString(R.string.unknown));
        String mAdd = preferences.getString(Constants.ADDRESS, getString(R.string.unknown));
        String cashlessNumber = preferences.getString(Constants.CASHLESS_ADDRESS, getString(R.string.unknown));
        long mLoccod = preferences.getLong(ConstantsBLE.LOCATION_CODE, 0L);
        // When no V1 packet is stored, the builder gets an empty string. Whenever the builder
        // returns null, the mask shown is 0.
        ConfigPacketParser configPacketParser = new ConfigPacketParserBuilder(preferences.getString(Constants.CONFIG_PACKET_V1, "")).build();
        int mPolicyMask;
        if (configPacketParser != null) {
            mPolicyMask = configPacketParser.getPolicyMask();
        } else {
            mPolicyMask = 0;
        }

        // Facciamo il set dei TextView
        friendlyName.setText(fName);
        sn.setText(mSn);
        loc.setText(mLoc);
        cit.setText(mCit);
        add.setText(mAdd);
        // 0 is the preferences default, so it is shown as unknown. A stored 1234 shows as "1234".
        locCode.setText(mLoccod != 0L ? String.valueOf(mLoccod) : getString(R.string.unknown));
        policyMask.setText(Utils.getReadablePolicyMask(mPolicyMask, SelectedConfigurationActivity.this));

        // Applichiamo differenze tra master e slave
        switch (operationType) {
            // Both master operation types fall through to this single branch.
            case CONFIGURE_MASTER:
            case PRICE_LIST_MASTER:
                // Disabilitiamo l'indirizzo del cashless
                labelCashless.setVisibility(View.GONE);
                cash.setVisibility(View.GONE);

                // Grafica master sui pulsanti
                configure.setBackgroundResource(R.drawable.graded_master);
                backToList.setBackgroundResource(R.drawable.graded_master);
                break;
            // Reached by CONFIGURE_SLAVE and every other non-master type, which are the only cases
            // that show the cashless address.
            default:
                // Mostriamo l'indirizzo del cashless
                cash.setText(Utils.getReadableCashlessAddress(Objects.requireNonNull(cashlessNumber)));
        }

        // Gestiamo il click sul pulsante configure
        configure.setOnClickListener(v -> {
            // Types other than the three handled below leave the dialog message empty.
            String stringToShow = "";

            switch (operationType) {
                case CONFIGURE_MASTER:
                case CONFIGURE_SLAVE:
                    stringToShow = getString(R.string.selected_configuration);
                    break;
                case PRICE_LIST_MASTER:
                    stringToShow = getString(R.string.selected_price);
                    break;
            }
            // Popup di conferma
            showAlertDialog(stringToShow, getString(android.R.string.ok), getString(android.R.string.cancel), (dialog, which) -> {
                // Andare all'activity correlata alla scelta
                Intent goToMainActivity = new Intent(SelectedConfigurationActivity.this, MainActivity.class);
                // The operation type is forwarded unchanged so MainActivity runs the flow chosen
                // here. Calling finishAffinity afterwards removes this activity and the ones below
                // it in the task, so going back from MainActivity does not return here.
                goToMainActivity.putExtra(Constants.OPERATION_TYPE, operationType);
                startActivity(goToMainActivity);

                // Chiudere questa activity
                finishAffinity();
            }, null);
        });

        // Gestiamo il click sul pulsante back
        backToList.setOnClickListener(v -> finish());
    }

    /**
     * Unlike the back to list button, which finishes only this activity, the system back key
     * closes the whole task stack.
     */
    @Override
    public void onBackPressed() {
        // Se ho premuto il tasto indietro chiudo tutto
        finishAffinity();
    }
}
