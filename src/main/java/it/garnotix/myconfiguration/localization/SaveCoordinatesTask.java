/*
 * Turns the finished save-coordinates request into one listener call, tagged with the fluxType
 * given at construction. After the base class handles the result, a response body is reported
 * first, otherwise an HTTP status code, otherwise an exception. If none of the three is set, or
 * there is no listener, no callback runs.
 */
package it.garnotix.myconfiguration.localization;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;
import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;

/**
 *
 * Si tratta della classe che contiene il task Http per il salvataggio delle coordinate degli
 * slave
 *
 */
@SuppressWarnings("WeakerAccess")
public class SaveCoordinatesTask extends BaseHttpAsyncTask<SaveCoordinatesResponseDTO, SaveCoordinatesTaskListener> {

    /**
     * Passed back unchanged with every callback so the listener can tell which operations flow
     * started the save; it is not sent to the server.
     */
    private final OperationsTaskFluxType fluxType;

    public SaveCoordinatesTask(SaveCoordinatesTaskListener listener, OperationsTaskFluxType fluxType) {
        super(listener);
        this.fluxType = fluxType;
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<SaveCoordinatesResponseDTO> result) {
        super.onPostExecute(result);

        if (getListener() != null) {
            if (result.getResults() != null) {
                getListener().onSaveCoordinatesCompleted(result.getResults(), fluxType);
            }
            else if (result.getHttpStatusCode() != null) {
                getListener().onSaveCoordinatesFailedWithHttpStatusCode(result.getHttpStatusCode(), fluxType);
            }
            else if (result.getException() != null) {
                getListener().onSaveCoordinatesFailedWithException(result.getException(), fluxType);
            }
        }
    }
}
