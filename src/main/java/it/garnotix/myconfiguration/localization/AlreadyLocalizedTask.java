package it.garnotix.myconfiguration.localization;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

/**
 * Classe che si occupa di effettuare la chiamata asincrona
 */
public class AlreadyLocalizedTask extends BaseHttpAsyncTask<AlreadyLocalizedResponseDTO, AlreadyLocalizedTaskListener> {


    /**
     * @param listener listener da invocare in caso di completamento con successo, o via via che
     *                 incontra problemi
     */
    public AlreadyLocalizedTask(AlreadyLocalizedTaskListener listener) {
        super(listener);
    }

    /**
     * Metodo invocato al completamento del thread che svolge la chiamata asincrona. Seleziona
     * il listener da invocare in base ai parametri passati
     * @param httpAsyncTaskResult risultato della chiamata asincrona
     */
    @Override
    protected void onPostExecute(NetworkTaskResult<AlreadyLocalizedResponseDTO> httpAsyncTaskResult) {
        super.onPostExecute(httpAsyncTaskResult);

        // Without a listener the result is dropped.
        if (getListener() == null)
            return;

        // At most one callback runs, in this priority: results, then HTTP status, then exception.
        // If all three are null, no callback runs.
        if (httpAsyncTaskResult.getResults() != null) {
            getListener().alreadyLocalizedTaskCompleted(httpAsyncTaskResult.getResults());
        } else if (httpAsyncTaskResult.getHttpStatusCode() != null) {
            getListener().alreadyLocalizedTaskFailedWithHttpStatusCode(httpAsyncTaskResult.getHttpStatusCode());
        } else if (httpAsyncTaskResult.getException() != null) {
            getListener().alreadyLocalizedTaskFailedWithException(httpAsyncTaskResult.getException());
        }
    }

}
