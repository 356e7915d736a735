/*
 * Does the same dispatch as the slave-coordinates task, but to SaveMasterCoordinatesTaskListener.
 * After the base class handles the result, a response body is reported first, otherwise an HTTP
 * status code, otherwise an exception, each with the fluxType given at construction. With no
 * listener or an empty result, no callback runs.
 */
package it.garnotix.myconfiguration.localization;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;
import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;

@SuppressWarnings("WeakerAccess")
public class SaveMasterCoordinatesTask extends BaseHttpAsyncTask<SaveCoordinatesResponseDTO, SaveMasterCoordinatesTaskListener> {

    /**
     * Echoed in every callback; it is not part of the request.
     */
    private final OperationsTaskFluxType fluxType;

    public SaveMasterCoordinatesTask(SaveMasterCoordinatesTaskListener listener, OperationsTaskFluxType fluxType) {
        super(listener);
        this.fluxType = fluxType;
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<SaveCoordinatesResponseDTO> result) {
        super.onPostExecute(result);

        if (getListener() != null) {
            if (result.getResults() != null) {
                getListener().onSaveMasterCoordinatesCompleted(result.getResults(), fluxType);
            }
            else if (result.getHttpStatusCode() != null) {
                getListener().onSaveMasterCoordinatesFailedWithHttpStatusCode(result.getHttpStatusCode(), fluxType);
            }
            else if (result.getException() != null) {
                getListener().onSaveMasterCoordinatesFailedWithException(result.getException(), fluxType);
            }
        }
    }
}
