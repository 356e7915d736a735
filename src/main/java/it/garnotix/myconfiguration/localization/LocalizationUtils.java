package it.garnotix.myconfiguration.localization;

import android.content.Context;
import android.util.Log;

import it.garnotix.myconfiguration.R;

import java.util.ArrayList;
import java.util.List;

class LocalizationUtils {

    private static final String LOG_TAG = "LocalizationUtils";

    /**
     * Crea un messaggio corrispondente al risultato dell'operazione
     * @param coordinatesResponseItem oggetto contenente i risultati di una singola localizzazione
     * @return messaggio riportante informazioni sul risultato dell'operazione
     */
    static String createSingleResponseMessage(SaveCoordinatesResponseItemDTO coordinatesResponseItem, Context context) {
        // A null error means the machine was saved. Any non-null error, whatever its text, is
        // reported as machine not found.
        if (coordinatesResponseItem.getError() == null)
            return context.getResources().getString(R.string.coordinates_saved);
        else {
            Log.e(LOG_TAG, "Errore in createSingleResponseMessage: machineId = " +
                    coordinatesResponseItem.getMachineId() + ",message = " + coordinatesResponseItem.getMessage() +
                    " ed error = " + coordinatesResponseItem.getError());
            return context.getResources().getString(R.string.machine_not_found);
        }
    }

    /**
     * Crea un messaggio corrispondente al risultato dell'operazione
     * @param cresponse risultati del salvataggio delle coordinate dei distributori
     * @param masterresponse risultati del salvataggio delle coordinate dei master
     * @param context context usato per leggere le stringhe
     * @return messaggio di successo, oppure l'elenco dei distributori non aggiornati
     */
    static String createBatchResponseMessage(SaveCoordinatesResponseDTO cresponse, SaveCoordinatesResponseDTO masterresponse, Context context) {
        // Both responses must have a non-null machines list, or the copy or addAll throws
        // NullPointerException. Machine items come first, then master items.
        List<SaveCoordinatesResponseItemDTO> lastOperationResults = new ArrayList<>(cresponse.getMachines());
        lastOperationResults.addAll(masterresponse.getMachines());

        // An id that fails in both lists is listed twice.
        List<Integer> notUpdatedMachines = new ArrayList<>();
        for (SaveCoordinatesResponseItemDTO coordinatesResponseItem : lastOperationResults) {
            if (coordinatesResponseItem.getError() != null) {
                Log.e(LOG_TAG, "Errore in createBatchResponseMessage: machineId = " +
                        coordinatesResponseItem.getMachineId() + ",message = " + coordinatesResponseItem.getMessage() +
                        " ed error = " + coordinatesResponseItem.getError());
                notUpdatedMachines.add(coordinatesResponseItem.getMachineId());
            }
        }
        
        if (notUpdatedMachines.isEmpty())
            return context.getResources().getString(R.string.coordinates_saved);
        else {
            // For items 10 (no error), 11 and 12 (errors), the message is the header text followed
            // by "11\n12\n".
            StringBuilder stringBuilder = new StringBuilder(context.getResources().getString(R.string.following_machines_not_updated));
            for (Integer currentMachine : notUpdatedMachines) {
                stringBuilder.append(currentMachine);
                stringBuilder.append("\n");
            }            
            return stringBuilder.toString();
        }
    }

}
