/*
 * Hands the outcome of the pending slave configurations request to ConfigListActivity. The master
 * list given at construction travels with the task, so the success callback receives both lists
 * together.
 */
package it.garnotix.myconfiguration.configuration;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

import java.util.List;

class PendingSlaveConfigurationsTask extends BaseHttpAsyncTask<PendingSlaveConfigurationList, ConfigListActivity> {

    /**
     * Never read by the request itself; it is only passed back unchanged in
     * pendingSlaveConfigTaskSucceeded, so the caller must already hold the master results when it
     * creates this task.
     */
    private List<PendingMasterConfigurationDTO> pendingMasterMachinesList;

    PendingSlaveConfigurationsTask(ConfigListActivity listener, List<PendingMasterConfigurationDTO> pendingMasterMachinesList) {
        super(listener);
        this.pendingMasterMachinesList = pendingMasterMachinesList;
    }

    /**
     * Same precedence as the master task: results, then status code, then exception, with no
     * callback when the listener is null or all three values are null.
     */
    @Override
    protected void onPostExecute(NetworkTaskResult<PendingSlaveConfigurationList> result) {
        super.onPostExecute(result);

        if(getListener() == null) {
            return;
        }
        if(result.getResults() != null) {
            getListener().pendingSlaveConfigTaskSucceeded(result.getResults(), pendingMasterMachinesList);
        } else if(result.getHttpStatusCode() != null) {
            getListener().pendingSlaveConfigTaskFailedWithHttpStatusCode(result.getHttpStatusCode());
        } else if(result.getException() != null) {
            getListener().pendingSlaveConfigTaskFailedWithException(result.getException());
        }
    }

}
