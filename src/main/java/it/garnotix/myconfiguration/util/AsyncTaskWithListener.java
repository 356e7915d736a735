package it.garnotix.myconfiguration.util;

import android.os.AsyncTask;

import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.NetworkTaskResult;

import java.lang.ref.WeakReference;

/**
 * Classe generica di AsyncTask con un listener tenuto tramite riferimento debole
 * @param <Results> tipologia generica di oggetto che rappresenta il risultato della elaborazione durante l'AsyncTask
 * @param <Listener> Listener che ne descrive i Callback al risultato
 */
public abstract class AsyncTaskWithListener<Results, Listener> extends AsyncTask<HttpAsyncTaskParametersBuilder, Void, NetworkTaskResult<Results>> {

    /**
     * Weak, so a pending task does not keep the listener, such as an activity, alive.
     */
    private final WeakReference<Listener> listenerWeakReference;

    protected AsyncTaskWithListener(Listener listener) {

        this.listenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * Metodo invocato in un thread secondario
     * @param httpAsyncTaskParametersBuilders informazioni quali tipo di operazione richiesta e dati
     * @return risultato della operazione
     */
    @Override
    protected abstract NetworkTaskResult<Results> doInBackground(HttpAsyncTaskParametersBuilder... httpAsyncTaskParametersBuilders);

    /**
     * Metodo invocato nel thread principale
     * @param responseResult risultato della operazione
     */
    @Override
    protected void onPostExecute(NetworkTaskResult<Results> responseResult) {
        // Delivers nothing to the listener; subclasses override this to pass the result on.
        super.onPostExecute(responseResult);
    }

    /**
     * May return null once the listener has been collected, so callers must check before use.
     */
    protected Listener getListener() {
        return listenerWeakReference.get();
    }

}
