package it.garnotix.myconfiguration.login;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

/**
 *
 * Si tratta della classe che contiene il task Http per il recupero delle informazioni
 * dell'operatore
 *
 */
@SuppressWarnings("WeakerAccess")
public class OperatorInfoTask extends BaseHttpAsyncTask<OperatorInfoResponseDTO, LoginActivity> {

    OperatorInfoTask(LoginActivity activity) {
        super(activity);
    }

    /**
     * The activity is notified before the base handling runs. If the activity reference is null,
     * the result is ignored.
     */
    @Override
    protected void onPostExecute(NetworkTaskResult<OperatorInfoResponseDTO> result) {
        if (getListener() != null) {
            getListener().manageOperatorInfoTask(result);
        }
        super.onPostExecute(result);
    }
}
