/*
 * Async request for the configured master machines. When it finishes, it calls exactly one
 * ConfigListActivity callback or none at all.
 */
package it.garnotix.myconfiguration.configuration;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

public class ConfiguredMasterMachinesTask extends BaseHttpAsyncTask<PendingMasterConfigurationList, ConfigListActivity> {
    ConfiguredMasterMachinesTask(ConfigListActivity listener) {
        super(listener);
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<PendingMasterConfigurationList> networkTaskResult) {
        super.onPostExecute(networkTaskResult);
        // With no listener left to receive the outcome, the result is dropped.
        if (getListener() == null) {
            return;
        }

        // Checked in priority order: results first, then a status code, then an exception. If all
        // three are null, no callback runs and the progress bar stays shown.
        if (networkTaskResult.getResults() != null) {
            getListener().configuredMasterMachinesTaskSucceeded(networkTaskResult.getResults());
        } else if (networkTaskResult.getHttpStatusCode() != null) {
            getListener().configuredMasterMachinesTaskFailedWithHttpStatusCode(networkTaskResult.getHttpStatusCode());
        } else if (networkTaskResult.getException() != null) {
            getListener().configuredMasterMachinesTaskFailedWithException(networkTaskResult.getException());
        }
    }
}
