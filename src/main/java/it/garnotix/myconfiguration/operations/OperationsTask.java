/*
 * Regular-operations counterpart of MasterOperationsTask. When the HTTP call completes, it gives
 * the OperationResponseList result and the flux type set at construction to an
 * OperationsTaskListener, and only then lets the base class finish its own post-execution.
 */
package it.garnotix.myconfiguration.operations;

import androidx.annotation.NonNull;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

public class OperationsTask extends BaseHttpAsyncTask<OperationResponseList, OperationsTaskListener> {

    private final OperationsTaskFluxType operationsTaskFluxType;

    public OperationsTask(@NonNull OperationsTaskListener listener, @NonNull OperationsTaskFluxType operationsTaskFluxType) {
        super(listener);
        this.operationsTaskFluxType = operationsTaskFluxType;
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<OperationResponseList> result) {
        if (getListener() != null) {
            getListener().manageOperationsTask(result, operationsTaskFluxType);
        }

        super.onPostExecute(result);
    }

}
