package it.garnotix.myconfiguration.localization;

/**
 * Interfaccia necessaria agli oggetti che voglio effettuare una chiamata al metodo REST che controlla
 * se gli slot di uno o più distributori siano già stati geolocalizzati
 */
public interface AlreadyLocalizedTaskListener {

    /**
     * Metodo invocato al completamento dell'operazione
     * @param alreadyLocalizedResponseDTO oggetto contenente i risultati dell'operazione
     */
    void alreadyLocalizedTaskCompleted(AlreadyLocalizedResponseDTO alreadyLocalizedResponseDTO);

    /**
     * Metodo invocato in caso di chiamata HTTP fallita
     * @param httpStatusCode status code della risposta HTTP
     */
    void alreadyLocalizedTaskFailedWithHttpStatusCode(int httpStatusCode);

    /**
     * Metodo invocato in caso di errore di rete
     * @param exception eccezione rilanciata
     */
    void alreadyLocalizedTaskFailedWithException(Exception exception);

}
