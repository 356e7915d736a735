/*
 * Displays device details stored in the private "myPreferences" file and lets the user either
 * confirm the configuration or return to the previous screen. onCreate reads seven string keys,
 * writes each into its TextView, and wires two buttons. Confirming goes through an alert dialog
 * that opens MainActivity and closes this activity. LoginActivity writes operator data into the
 * same preferences file.
 */
package it.garnotix.myconfiguration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.garnotix.ble.core.util.ActivityWithDialogs;

/**
 * Inherits the progress-dialog and alert-dialog helpers from ActivityWithDialogs that onCreate and
 * the button handlers call.
 */
public class ConfigChosenDeviceActivity extends ActivityWithDialogs {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_config_chosen_device);

        // Set progress dialog
        createOrangeProgressDialog(false);

        // Bind all view
        TextView friendlyNameTV = (TextView) findViewById(R.id.ccd_friendly_name);
        TextView serialNumberTV = (TextView) findViewById(R.id.ccd_serial_number);
        TextView locationTV = (TextView) findViewById(R.id.ccd_location);
        TextView cityTV = (TextView) findViewById(R.id.ccd_city);
        TextView addressTV = (TextView) findViewById(R.id.ccd_address);
        TextView cashlessAddressTV = (TextView) findViewById(R.id.ccd_cashless);
        TextView locationCodeTV = (TextView) findViewById(R.id.ccd_location_code);
        Button configureButton = (Button) findViewById(R.id.ccd_configure);
        Button backToListButton = (Button) findViewById(R.id.ccd_back_to_list);

        // Get stored device information
        SharedPreferences settings = this.getApplicationContext().getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
        // Each lookup falls back to the localized "unknown" string when its key is absent, so
        // every field shows text even if nothing was stored.
        String friendlyName = settings.getString("friendlyName", super.getResources().getString(R.string.unknown));
        String serialNumber = settings.getString("serialNumber", super.getResources().getString(R.string.unknown));
        String location = settings.getString("location", super.getResources().getString(R.string.unknown));
        String city = settings.getString("city", super.getResources().getString(R.string.unknown));
        String address = settings.getString("address", super.getResources().getString(R.string.unknown));
        String cashlessAddress = settings.getString("cashlessAddress", super.getResources().getString(R.string.unknown));
        String locationCode = settings.getString("locationCode", super.getResources().getString(R.string.unknown));

        // Set values
        friendlyNameTV.setText(friendlyName);
        serialNumberTV.setText(serialNumber);
        locationTV.setText(location);
        cityTV.setText(city);
        addressTV.setText(address);
        cashlessAddressTV.setText(cashlessAddress);
        locationCodeTV.setText(locationCode);

        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener passed here starts MainActivity; the second listener slot gets
                // null.
                showAlertDialogOnUiThread(getString(R.string.configuration), getString(R.string.selected_configuration),
                        getString(android.R.string.ok), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ConfigChosenDeviceActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing here takes this screen off the back stack, so pressing back in
                        // MainActivity does not return to it.
                        finish();
                    }
                }, null);
            }
        });

        backToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes this activity, returning to whichever activity sits below it on the
                // back stack.
                finish();
            }
        });


    }
}
