/*
 * Runs the time packet request and calls back into MainActivity directly rather than through a
 * listener interface.
 */
package it.garnotix.myconfiguration.main;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

public class TimePacketTask extends BaseHttpAsyncTask<TimePacketResponseDTO, MainActivity>
{
    TimePacketTask(MainActivity listener)
    {
        super(listener);
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<TimePacketResponseDTO> result)
    {
        super.onPostExecute(result);

        if (getListener() == null)
        {
            return;
        }

        // Uses the same order as the other tasks: result first, then HTTP status, then exception.
        // If the activity is gone or all three are null, nothing is reported.
        if (result.getResults() != null)
        {
            getListener().timePacketTaskCompleted(result.getResults());
            return;
        }

        if (result.getHttpStatusCode() != null)
        {
            getListener().timePacketTaskFailedWithHttpStatusCode(result.getHttpStatusCode());
            return;
        }

        if (result.getException() != null)
        {
            getListener().timePacketTaskFailedWithException(result.getException());
        }
    }
}
