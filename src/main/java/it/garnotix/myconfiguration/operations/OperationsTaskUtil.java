package it.garnotix.myconfiguration.operations;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import it.garnotix.ble.core.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.LoginActivity;
import it.garnotix.myconfiguration.MainActivity;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.configuration.OperationResponseDTO;
import it.garnotix.myconfiguration.configuration.OperationResponseList;
import it.garnotix.myconfiguration.configuration.ServerResponse;
import it.garnotix.myconfiguration.util.Utils;

import java.util.ArrayList;

/**
 * Between the different operations tasks (like update, retrieve configs) a bit of validation is
 * repeated: encapsulates all this validation to a single method
 */

public abstract class OperationsTaskUtil {

    /**
     * Shows one dialog per outcome: HTTP codes from the server or negative codes set by the tasks.
     * Any code not listed shows nothing.
     */
    public static void manageOperationsTask(@NonNull final ActivityWithDialogs activity, @NonNull String operationName, @NonNull ServerResponse sr) {

        //Given the not unique error value to close the activity,
        //the listener is declared here and reused when showing an error

        //Is set not null from errors triggered when the main activity is the context
        DialogInterface.OnClickListener cl = null;

        //Set the listener only in cases in which the main activity can be the context
        if (activity instanceof MainActivity) {

            // Only MainActivity has its progress dialog hidden here; other activities must hide
            // their own.
            activity.hideProgressDialog();

            //It closes the MainActivity
            cl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            };

            // The -3, 500 and -1 errors are reported only for MainActivity, which closes when OK
            // is pressed; for other activities they show nothing.
            switch (sr.getServerConnectionOutcome()) {
                case -3: {
                    activity.showAlertDialogOnUiThread("", activity.getString(R.string.unsupported_encoding), activity.getString(android.R.string.ok), "", cl, null);
                    break;
                }
                case 500: {
                    activity.showAlertDialogOnUiThread("", activity.getString(R.string.internal_server_error), activity.getString(android.R.string.ok), "", cl, null);
                    break;
                }
                case -1: {
                    activity.showAlertDialogOnUiThread("", activity.getString(R.string.error_connection_server), activity.getString(android.R.string.ok), "", cl, null);
                    break;
                }
            }
        }

        // These cases apply to every activity; cl is null outside MainActivity, so the dialog then
        // leaves the activity open.
        switch(sr.getServerConnectionOutcome()){
            case -2: {
                activity.showAlertDialogOnUiThread("", activity.getString(R.string.unexpected_exception), activity.getString(android.R.string.ok), "", cl, null);
                break;
            }
            case 200: {
                // A 200 outcome must carry an OperationResponseList whose machines list is an
                // ArrayList, or these casts throw.
                OperationResponseList responseStructure = (OperationResponseList) sr.getResponseObject();

                ArrayList<OperationResponseDTO> machines = (ArrayList<OperationResponseDTO>) responseStructure.getMachines();

                //Showing in any case the result of the update
                StringBuilder sb = new StringBuilder();
                for(int i = 0; i < machines.size(); i++){
                    sb.append(Utils.createOperationMessage(activity, operationName, machines.get(i)));
                }

                String response = sb.toString();
                // With no machines the message is empty and no success dialog appears.
                if(!response.isEmpty()) {
                    // Success leaves the activity open: cl is for errors only.
                    activity.showAlertDialogOnUiThread("", activity.getString(R.string.success)+response, activity.getString(android.R.string.ok), "", null, null);
                }
                break;
            }
            case 400: //The same action is set in case of 400 and 401
            case 401: {
                // Both codes send the user to the login screen; the current activity is not
                // finished and stays in the back stack.
                activity.showAlertDialogOnUiThread("", activity.getString(R.string.invalid_authentication_key), activity.getString(android.R.string.ok), "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent myIntent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(myIntent);

                    }
                }, null);
                break;
            }
        }
    }
}
