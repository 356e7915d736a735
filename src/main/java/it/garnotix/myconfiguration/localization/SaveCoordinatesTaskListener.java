package it.garnotix.myconfiguration.localization;

import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;

/**
 * Every callback gets back the fluxType given to the task, so one listener can serve several
 * flows. At most one callback fires per task.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface SaveCoordinatesTaskListener {

    /**
     * Si attiva quando il processo di salvataggio coordinate su Server è terminato
     */
    void onSaveCoordinatesCompleted(SaveCoordinatesResponseDTO result, OperationsTaskFluxType fluxType);

    /**
     * Si attiva quando il saveCoords task fallisce con uno status http non OK
     * @param httpStatusCode lo stato http di errore.
     */
    void onSaveCoordinatesFailedWithHttpStatusCode(int httpStatusCode, OperationsTaskFluxType fluxType);

    /**
     * Si attiva quando saveCoords task fallisce con una eccezione.
     * @param exception l'eccezione rilevata.
     */
    void onSaveCoordinatesFailedWithException(Exception exception, OperationsTaskFluxType fluxType);
}
