/*
 * Hands the outcome of the pending master configurations request to ConfigListActivity: the parsed
 * list on success, otherwise the HTTP status code or the exception.
 */
package it.garnotix.myconfiguration.configuration;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

public class PendingMasterConfigurationsTask extends BaseHttpAsyncTask<PendingMasterConfigurationList, ConfigListActivity> {

    PendingMasterConfigurationsTask(ConfigListActivity listener) {
        super(listener);
    }

    /**
     * Checks results first, then the status code, then the exception, so at most one callback
     * fires. If the listener is null, or all three values are null, nothing is reported.
     */
    @Override
    protected void onPostExecute(NetworkTaskResult<PendingMasterConfigurationList> result) {
        super.onPostExecute(result);

        if(getListener() == null) {
            return;
        }
        if(result.getResults() != null) {
            getListener().pendingMasterConfigTaskSucceeded(result.getResults());
        } else if(result.getHttpStatusCode() != null) {
            getListener().pendingMasterConfigTaskFailedWithHttpStatusCode(result.getHttpStatusCode());
        } else if(result.getException() != null) {
            getListener().pendingMasterConfigTaskFailedWithException(result.getException());
        }
    }
}
