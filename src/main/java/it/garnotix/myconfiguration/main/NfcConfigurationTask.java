/*
 * Runs the NFC configuration HTTP request and turns its NetworkTaskResult into at most one
 * NfcConfigurationTaskListener callback, or none when the listener is gone.
 */
package it.garnotix.myconfiguration.main;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

public class NfcConfigurationTask extends BaseHttpAsyncTask<NfcConfigurationResponseDTO, NfcConfigurationTaskListener>
{
    NfcConfigurationTask(NfcConfigurationTaskListener listener)
    {
        super(listener);
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<NfcConfigurationResponseDTO> result)
    {
        super.onPostExecute(result);

        if (getListener() == null)
        {
            return;
        }

        // The checks run in order: a parsed result comes before an HTTP status code, which comes
        // before an exception. Only the first non-null one is reported, and if all three are null
        // no callback fires.
        if (result.getResults() != null)
        {
            getListener().nfcConfigurationExecuted(result.getResults());
            return;
        }

        if (result.getHttpStatusCode() != null)
        {
            getListener().nfcConfigurationFailedWithHttpStatusCode(result.getHttpStatusCode());
            return;
        }

        if (result.getException() != null)
        {
            getListener().nfcConfigurationFailedWithException(result.getException());
        }
    }
}
