/*
 * Runs the NFC credentials request and reports its result to an NfcCredentialsTaskListener, or
 * does nothing when the listener is gone.
 */
package it.garnotix.myconfiguration.main;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

public class NfcCredentialsTask extends BaseHttpAsyncTask<NfcCredentialsResponseDTO, NfcCredentialsTaskListener>
{
    NfcCredentialsTask(NfcCredentialsTaskListener listener)
    {
        super(listener);
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<NfcCredentialsResponseDTO> result)
    {
        super.onPostExecute(result);

        if (getListener() == null)
        {
            return;
        }

        // Outcomes are checked in the order result, status code, exception, and only the first
        // non-null one is reported. If none is set, no callback fires.
        if (result.getResults() != null)
        {
            getListener().nfcCredentialsSuccess(result.getResults());
            return;
        }

        if (result.getHttpStatusCode() != null)
        {
            getListener().nfcCredentialsFailedWithHttpStatusCode(result.getHttpStatusCode());
            return;
        }

        if (result.getException() != null)
        {
            getListener().nfcCredentialsFailedWithException(result.getException());
        }
    }
}
