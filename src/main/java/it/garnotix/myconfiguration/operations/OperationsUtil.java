/*
 * Turns server responses about sent operations and saved coordinates into user feedback: toasts,
 * alert dialogs, finishing the activity or returning to login. The first-attempt flow reports the
 * last operation and then any other failures. The second-attempt and sync flows report aggregated
 * failures. The logout flow always shows a dialog whose button opens LoginActivity. All flows
 * judge failure through isAFailedResetOrConfigurationOrPriceList and isAFailedLocalization, and
 * build their detailed text with createMessageForOutcome.
 */
package it.garnotix.myconfiguration.operations;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.localization.SaveCoordinatesResponseDTO;
import it.garnotix.myconfiguration.localization.SaveCoordinatesResponseItemDTO;
import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.myconfiguration.util.ActivityWithDialogs;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.ToastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OperationsUtil {
    private static final String LOG_TAG = "OperationsUtil";

    /**
     * Dialog button that dismisses the dialog and then finishes the activity, if that activity
     * still exists.
     */
    private static class FinishActivityListener implements DialogInterface.OnClickListener {
        /**
         * The reference is weak so that a dialog listener outliving the activity does not keep it
         * in memory; get() returns null once the activity has been collected.
         */
        private WeakReference<ActivityWithDialogs> activityWeakReference;

        FinishActivityListener(ActivityWithDialogs activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (activityWeakReference.get() != null) {
                activityWeakReference.get().finish();
            }
        }
    }

    /**
     * Dialog button that dismisses the dialog and then opens LoginActivity through logout, if the
     * activity still exists.
     */
    private static class LogoutListener implements DialogInterface.OnClickListener {
        private WeakReference<AppCompatActivity> activityWeakReference;

        LogoutListener(AppCompatActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (activityWeakReference.get() != null) {
                logout(activityWeakReference.get());
            }
        }
    }

    /**
     * Second step of the first-attempt flow. Once the dialog for the last operation is closed, it
     * checks the remaining responses. It either finishes the activity or shows their failures in a
     * further dialog that finishes on OK.
     */
    private static class ShowOutcomeOfPendingOperationsListener implements DialogInterface.OnClickListener {
        private WeakReference<ActivityWithDialogs> activityWeakReference;
        private List<OperationResponseDTO> previousOperations;

        ShowOutcomeOfPendingOperationsListener(ActivityWithDialogs activity, List<OperationResponseDTO> previousOperations) {
            this.activityWeakReference = new WeakReference<>(activity);
            // The list passed in is the response list with the last operation already removed by
            // showOutcomeOnFirstAttempt.
            this.previousOperations = previousOperations;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            final ActivityWithDialogs activity = activityWeakReference.get();
            // If the activity was collected, nothing more is shown or finished.
            if (activity == null) {
                return;
            }

            // When none of the remaining entries is a failed configuration, reset or price list,
            // the activity finishes at once with no second dialog.
            if (thereIsNoFailedResetConfigurationOrPriceList(previousOperations)) {
                activity.finish();
            } else {
                // The remaining entries are rewrapped because createMessageForOutcome takes
                // wrappers; the nulls stand for no second attempt and no localization results.
                activity.showAlertDialog(createMessageForOutcome(activity, new OperationResponseList(previousOperations), null, null, null),
                        activity.getString(android.R.string.ok), new FinishActivityListener(activity));
            }

        }
    }

    /**
     * Handles the reply to the first send attempt. It finds the entry whose id equals
     * lastOperationId, shows a success or failure message for that entry's type, and hands the
     * other entries to ShowOutcomeOfPendingOperationsListener. If no entry matches, it shows a
     * failure message chosen from operationType and finishes on OK. Example: with entries 10 and
     * 11 and lastOperationId 11, entry 11's message appears first, and only entry 10 is checked
     * when that dialog closes.
     */
    public static void showOutcomeOnFirstAttempt(ActivityWithDialogs activity, OperationType operationType, OperationResponseList operationResponseList, long lastOperationId) {
        Log.i(LOG_TAG, "OperationResponseList : " + new Gson().toJson(operationResponseList));
        Log.i(LOG_TAG, "LastOperationId: " + lastOperationId);

        // Stays empty if the type is not recognised, so the dialog may show no text.
        String message = "";

        // Cerco nella risposta del servizio quella dell'ultima operazione eseguita, per mostrare il corretto messaggio
        boolean outcomeOfLastOperationFound = false;
        for (OperationResponseDTO response : operationResponseList.getMachines()) {
            // getId() is unboxed to compare with the primitive lastOperationId, so the null checks
            // must come before it.
            if (response != null && response.getId() != null && response.getId() == lastOperationId) {

                outcomeOfLastOperationFound = true;

                // Configuration and reset types compare their status with
                // OPERATION_STATUS_CODE_OK, while price list types use
                // PRICE_LIST_STATUS_CODE_SUCCESS. The _FAILURE types always show the price list
                // failure message, whatever their status.
                switch (response.getType()) {
                    case Constants.BLE_OPERATION_TYPE_FIRST_CONFIGURATION:
                    case Constants.BLE_OPERATION_TYPE_CONFIGURATION:
                        if (response.getStatusCode().equals(Constants.OPERATION_STATUS_CODE_OK)) {
                            message = activity.getString(R.string.configuration_success);
                        } else {
                            message = activity.getString(R.string.configuration_failed);
                        }
                        break;
                    case Constants.BLE_OPERATION_TYPE_RESET:
                        if (response.getStatusCode().equals(Constants.OPERATION_STATUS_CODE_OK)) {
                            message = activity.getString(R.string.reset_success);
                        } else {
                            message = activity.getString(R.string.reset_failed);
                        }
                        break;
                    case Constants.BLE_OPERATION_TYPE_CASH_LIST_1:
                    case Constants.BLE_OPERATION_TYPE_CASH_LIST_2:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_1:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_2:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_1:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_2:
                        if (response.getStatusCode().equals(Constants.PRICE_LIST_STATUS_CODE_SUCCESS)) {
                            message = activity.getString(R.string.price_list_success);
                        } else {
                            message = activity.getString(R.string.price_lists_failed);
                        }
                        break;
                    case Constants.BLE_OPERATION_TYPE_CASH_LIST_1_FAILURE:
                    case Constants.BLE_OPERATION_TYPE_CASH_LIST_2_FAILURE:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_1_FAILURE:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_2_FAILURE:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_1_FAILURE:
                    case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_2_FAILURE:
                        message = activity.getString(R.string.price_lists_failed);
                        break;
                    default:
                        // An unknown type is only logged; the dialog below is still shown with an
                        // empty message.
                        Log.e(LOG_TAG, "Errore in showOutcomeOnFirstAttempt(): operazione di tipo sconosciuto" + response.getStatusCode());
                }

                List<OperationResponseDTO> previousOperations = operationResponseList.getMachines();
                // getMachines returns the wrapper's own list, so this also removes the entry from
                // operationResponseList. The loop breaks right after, so the iterator is never
                // advanced over the changed list.
                previousOperations.remove(response);

                activity.showAlertDialog(message, activity.getString(android.R.string.ok), new ShowOutcomeOfPendingOperationsListener(activity, previousOperations));

                // Only the first entry with a matching id is reported.
                break;
            }
        }

        // No matching id, which includes an empty response list, so the failure message depends
        // only on the operation the caller performed.
        if (!outcomeOfLastOperationFound) {
            Log.e(LOG_TAG, "Errore in showOutcomeOnFirstAttempt(): risposta del server all'ultima operazione non trovata");

            // Any type other than these five logs an error and leaves the message empty.
            switch (operationType) {
                case CONFIGURE_MASTER:
                case CONFIGURE_SLAVE:
                    message = activity.getString(R.string.configuration_failed);
                    break;
                case RESET_MASTER:
                case RESET_SLAVE:
                    message = activity.getString(R.string.reset_failed);
                    break;
                case PRICE_LIST_MASTER:
                    message = activity.getString(R.string.price_lists_failed);
                    break;
                default:
                    Log.e(LOG_TAG, "Operazione di tipo non previsto: " + operationType);
            }
            activity.showAlertDialog(message, activity.getString(android.R.string.ok), new FinishActivityListener(activity));
        }
    }

    /**
     * Handles the second send attempt. If no configuration, reset or price list failed, it shows
     * the sync success toast and finishes. Otherwise it lists the failures in a dialog that
     * finishes on OK. Localization results are not part of this check.
     */
    public static void showOutcomeOnSecondAttempt(ActivityWithDialogs activity, OperationResponseList operationResponseList) {
        if (thereIsNoFailedResetConfigurationOrPriceList(operationResponseList.getMachines())) {
            ToastManager.showCustomToast(R.string.sync_success, activity);
            activity.finish();
        } else {
            final String message = createMessageForOutcome(activity, operationResponseList, null, null, null);
            activity.showAlertDialog(message, activity.getString(android.R.string.ok), new FinishActivityListener(activity));
        }
    }

    /**
     * Sync outcome over two attempts of operations and two of coordinates, where any argument may
     * be null. Success is recognised by comparing the message with the sync_success string, which
     * createMessageForOutcome returns when nothing failed.
     */
    public static void showOutcomeOnSync(ActivityWithDialogs activity, OperationResponseList operationResponseListFirstAttemptDTO, OperationResponseList operationResponseListSecondAttemptDTO,
                                         SaveCoordinatesResponseDTO sendCoordinatesFirstAttemptDTO, SaveCoordinatesResponseDTO sendCoordinatesSecondAttemptDTO) {
        final String message = createMessageForOutcome(activity, operationResponseListFirstAttemptDTO, operationResponseListSecondAttemptDTO, sendCoordinatesFirstAttemptDTO, sendCoordinatesSecondAttemptDTO);
        if (message.equals(activity.getString(R.string.sync_success))) {
            ToastManager.showCustomToast(R.string.sync_success, activity);
        } else {
            // No listener is passed, so nothing here finishes the activity after a failure.
            activity.showAlertDialog(message, activity.getString(android.R.string.ok), null);
        }
    }

    /**
     * Logout outcome: the aggregated message is shown in a dialog whether it reports success or
     * failure, and its button opens LoginActivity.
     */
    public static void showOutcomeOnLogout(ActivityWithDialogs activity, OperationResponseList operationResponseListFirstAttemptDTO, OperationResponseList operationResponseListSecondAttemptDTO,
                                           SaveCoordinatesResponseDTO sendCoordinatesFirstAttemptDTO, SaveCoordinatesResponseDTO sendCoordinatesSecondAttemptDTO) {
        final String message = createMessageForOutcome(activity, operationResponseListFirstAttemptDTO, operationResponseListSecondAttemptDTO, sendCoordinatesFirstAttemptDTO, sendCoordinatesSecondAttemptDTO);
        activity.showAlertDialog(message, activity.getString(android.R.string.ok), new LogoutListener(activity));
    }

    /**
     * Only starts LoginActivity; the current activity is not finished here.
     */
    private static void logout(AppCompatActivity activity){
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Merges the operation responses of both attempts and the localization responses of both
     * attempts, skipping null wrappers. If nothing failed, it returns the sync_success string.
     * Otherwise it returns the following_operations_failed heading, then one text per failed
     * operation, then one per failed localization. Example: a failed reset in the first list and a
     * failed localization in the second give the heading, the reset text and the localization
     * text, in that order.
     */
    private static String createMessageForOutcome(AppCompatActivity activity, OperationResponseList listOfOperationResponse,
                                                  OperationResponseList secondListOfOperationResponse,
                                                  SaveCoordinatesResponseDTO localizationList,
                                                  SaveCoordinatesResponseDTO secondLocalizationList) {

        List<OperationResponseDTO> operationResponseList = new ArrayList<>();
        List<SaveCoordinatesResponseItemDTO> localizationResponseList = new ArrayList<>();

        if (listOfOperationResponse != null) {
            operationResponseList.addAll(listOfOperationResponse.getMachines());
        }

        if (secondListOfOperationResponse != null) {
            operationResponseList.addAll(secondListOfOperationResponse.getMachines());
        }

        if (localizationList != null) {
            localizationResponseList.addAll(localizationList.getMachines());
        }

        if (secondLocalizationList != null) {
            localizationResponseList.addAll(secondLocalizationList.getMachines());
        }

        // Se, unendo i 2 tentativi, non ci sono errori, è sufficiente mostrare un successo
        if (!thereAreSomeFailedLocalizations(localizationResponseList) && thereIsNoFailedResetConfigurationOrPriceList(operationResponseList)) {
            return activity.getString(R.string.sync_success);
        } else {
            // Significa che il server ha segnalato errori in almeno uno dei 2 tentativi: mostro messaggi dettagliati
            StringBuilder message = new StringBuilder(activity.getString(R.string.following_operations_failed));

            // Controllo le risposte delle operazioni BLE
            if (!operationResponseList.isEmpty()) {
                // No separator is added between texts, so any spacing or line breaks come from the
                // string resources.
                for (OperationResponseDTO operationResponse : operationResponseList) {
                    if (isAFailedResetOrConfigurationOrPriceList(operationResponse)) {
                        message.append(createMessageForFailedBLEOperation(activity, operationResponse));
                    }
                }
            }

            // Controllo le risposte delle localizzazioni
            if (!localizationResponseList.isEmpty()) {
                for (SaveCoordinatesResponseItemDTO response : localizationResponseList) {
                    if (isAFailedLocalization(response)) {
                        message.append(createMessageForFailedLocalization(activity, response));
                    }
                }
            }

            return message.toString();
        }
    }

    /**
     * Returns the per-machine failure text for one response. It returns an empty string for a null
     * entry, a succeeded entry or an unknown type. The rules mirror
     * isAFailedResetOrConfigurationOrPriceList, and here only flagged entries are passed in.
     * String.valueOf turns a null friendly name into the text null.
     */
    private static String createMessageForFailedBLEOperation(AppCompatActivity activity, OperationResponseDTO response) {
        if (response == null) {
            Log.e(LOG_TAG, "Errore: OperationsTask ritorna una lista contenente un'operazione vuota");
            return ""; // no message
        } else {
            // getType() is unboxed for the switch; entries reaching here from
            // createMessageForOutcome have already passed the null-type check.
            switch (response.getType()) {
                case Constants.BLE_OPERATION_TYPE_FIRST_CONFIGURATION:
                case Constants.BLE_OPERATION_TYPE_CONFIGURATION:
                    if (response.getStatusCode() != Constants.OPERATION_STATUS_CODE_OK) {
                        return activity.getString(R.string.configuration_of_machine, String.valueOf(response.getFriendlyName()));
                    } else {
                        return "";
                    }
                case Constants.BLE_OPERATION_TYPE_RESET:
                    if (response.getStatusCode() != Constants.OPERATION_STATUS_CODE_OK) {
                        return activity.getString(R.string.reset_of_machine, String.valueOf(response.getFriendlyName()));
                    } else {
                        return "";
                    }
                case Constants.BLE_OPERATION_TYPE_CASH_LIST_1:
                case Constants.BLE_OPERATION_TYPE_CASH_LIST_2:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_1:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_2:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_1:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_2:
                    if (response.getStatusCode() == Constants.PRICE_LIST_STATUS_CODE_SUCCESS) {
                        return "";
                    } else {
                        return activity.getString(R.string.price_list_of_machine, String.valueOf(response.getFriendlyName()));
                    }
                case Constants.BLE_OPERATION_TYPE_CASH_LIST_1_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASH_LIST_2_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_1_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_2_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_1_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_2_FAILURE:
                    return activity.getString(R.string.price_list_of_machine, String.valueOf(response.getFriendlyName()));
                default:
                    return "";
            }
        }
    }

    /**
     * Text for one failed coordinate save. Any non-null error counts as a failure whatever its
     * content, and the friendly name is passed as is.
     */
    private static String createMessageForFailedLocalization(AppCompatActivity activity, SaveCoordinatesResponseItemDTO response) {
        if (response == null) {
            Log.e(LOG_TAG, "Errore: OperationsTask ritorna una lista contenente un'operazione vuota");
            return ""; // no message
        } else {
            if (response.getError() != null) {
                return activity.getString(R.string.localization_of_machine, response.getFriendlyName());
            } else {
                return "";
            }
        }
    }

    /**
     * A null list counts as no failure. Null entries, and entries with a null type or status, are
     * never counted as failed, so they cannot make the result false.
     */
    private static boolean thereIsNoFailedResetConfigurationOrPriceList(List<OperationResponseDTO> operationResponseDTOList) {
        if (operationResponseDTOList == null) {
            return true; // Nessuna operazione /nessun errore
        }

        for (OperationResponseDTO operationResponse : operationResponseDTOList) {
            if (isAFailedResetOrConfigurationOrPriceList(operationResponse)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty list means no failed localization; CollectionUtils.isEmpty treats both cases
     * alike.
     */
    private static boolean thereAreSomeFailedLocalizations(List<SaveCoordinatesResponseItemDTO> operationResponseDTOList) {
        if (CollectionUtils.isEmpty(operationResponseDTOList)) {
            return false; // Nessuna operazione /nessun errore
        }

        for (SaveCoordinatesResponseItemDTO operationResponse : operationResponseDTOList) {
            if (isAFailedLocalization(operationResponse)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Judges one response by its type. Configuration and reset fail unless the status equals
     * OPERATION_STATUS_CODE_OK. The six price list types fail unless it equals
     * PRICE_LIST_STATUS_CODE_SUCCESS. The six _FAILURE types always fail, and any other type never
     * does. A null entry, or a null type or status, is logged and treated as not failed.
     */
    private static boolean isAFailedResetOrConfigurationOrPriceList(OperationResponseDTO failedOperation) {
        if (failedOperation == null) {
            Log.e(LOG_TAG, "Errore: OperationsTask ritorna una lista contenente un'operazione vuota");
            return false;
        } else if (failedOperation.getType() == null || failedOperation.getStatusCode() == null) {
            Log.e(LOG_TAG, "Errore: OperationsTask ritorna una lista contenente un'operazione con type o status code nullo");
            return false;
        } else {
            switch (failedOperation.getType()) {
                case Constants.BLE_OPERATION_TYPE_FIRST_CONFIGURATION:
                case Constants.BLE_OPERATION_TYPE_CONFIGURATION:
                    return failedOperation.getStatusCode() != Constants.OPERATION_STATUS_CODE_OK;

                case Constants.BLE_OPERATION_TYPE_RESET:
                    return failedOperation.getStatusCode() != Constants.OPERATION_STATUS_CODE_OK;
                case Constants.BLE_OPERATION_TYPE_CASH_LIST_1:
                case Constants.BLE_OPERATION_TYPE_CASH_LIST_2:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_1:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_2:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_1:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_2:
                    return failedOperation.getStatusCode() != Constants.PRICE_LIST_STATUS_CODE_SUCCESS;

                case Constants.BLE_OPERATION_TYPE_CASH_LIST_1_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASH_LIST_2_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_1_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS1_LIST_2_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_1_FAILURE:
                case Constants.BLE_OPERATION_TYPE_CASHLESS2_LIST_2_FAILURE:
                    return true;

                default:
                    return false;
            }
        }
    }

    /**
     * A coordinate save failed exactly when its error is non-null; a null entry is logged and not
     * counted as failed.
     */
    private static boolean isAFailedLocalization(SaveCoordinatesResponseItemDTO failedOperation) {
        if (failedOperation == null) {
            Log.e(LOG_TAG, "Errore: SendCoordinatesTask ritorna una lista contenente un'operazione vuota");
            return false;
        } else {
            return failedOperation.getError() != null;
        }
    }

}
