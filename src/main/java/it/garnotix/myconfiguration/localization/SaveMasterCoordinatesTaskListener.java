package it.garnotix.myconfiguration.localization;

import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;

/**
 * Callbacks of SaveMasterCoordinatesTask. Each receives the fluxType given to the task, and at
 * most one fires per task.
 */
@SuppressWarnings({"unused"})
public interface SaveMasterCoordinatesTaskListener {
    /**
     * Si attiva quando il processo di salvataggio coordinate su Server è terminato
     */
    void onSaveMasterCoordinatesCompleted(SaveCoordinatesResponseDTO result, OperationsTaskFluxType fluxType);

    /**
     * Si attiva quando il saveCoords task fallisce con uno status http non OK
     * @param httpStatusCode lo stato http di errore.
     */
    void onSaveMasterCoordinatesFailedWithHttpStatusCode(int httpStatusCode, OperationsTaskFluxType fluxType);

    /**
     * Si attiva quando saveCoords task fallisce con una eccezione.
     * @param exception l'eccezione rilevata.
     */
    void onSaveMasterCoordinatesFailedWithException(Exception exception, OperationsTaskFluxType fluxType);
}
