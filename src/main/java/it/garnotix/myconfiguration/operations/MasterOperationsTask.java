/*
 * Runs an HTTP call that yields an OperationResponseList. When the call completes, it passes that
 * result to a MasterOperationsTaskListener along with the flux type fixed at construction, so the
 * listener knows which flow started the call.
 */
package it.garnotix.myconfiguration.operations;

import androidx.annotation.NonNull;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

public class MasterOperationsTask extends BaseHttpAsyncTask<OperationResponseList, MasterOperationsTaskListener> {

    private OperationsTaskFluxType operationsTaskFluxType;

    public MasterOperationsTask(@NonNull MasterOperationsTaskListener listener, @NonNull OperationsTaskFluxType operationsTaskFluxType) {
        super(listener);
        this.operationsTaskFluxType = operationsTaskFluxType;
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<OperationResponseList> result) {
        // No listener means no callback; the result still reaches the base class's own
        // post-execution, which runs after the listener.
        if (getListener() != null) {
            getListener().manageMasterOperationsTask(result, operationsTaskFluxType);
        }
        super.onPostExecute(result);
    }

}
