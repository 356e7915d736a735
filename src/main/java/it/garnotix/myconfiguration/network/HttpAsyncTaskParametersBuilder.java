/*
 * Supplies the parameters for one request; BaseHttpAsyncTask calls it once, inside doInBackground.
 */
package it.garnotix.myconfiguration.network;

public interface HttpAsyncTaskParametersBuilder {
    BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters();
}
