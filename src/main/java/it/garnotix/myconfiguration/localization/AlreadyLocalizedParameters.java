package it.garnotix.myconfiguration.localization;

import com.google.gson.reflect.TypeToken;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

/**
 * Classe utilizzata per generare i parametri della chiamata asincrona
 */
public class AlreadyLocalizedParameters implements HttpAsyncTaskParametersBuilder {

    private static final String URL_SINGLE = "https://api.example/merchant/v1/merchants/%s/machine/%s/located";
    private static final String URL_MASTER = "https://api.example/merchant/v1/master/merchants/%s/machine/%s/located";

    private final String tokenOauth2;
    private final int merchantId;
    private final int machineId;
    private final OperationType operationType;

    /**
     * @param tokenOauth2 token passato all'interno degli headers
     * @param merchantId merchant id passato nella costruzione dell'url
     * @param machineId machine id passato nella costruzione dell'url
     * @param operationType tipo di operazione che si sta eseguendo
     */
    public AlreadyLocalizedParameters(String tokenOauth2, int merchantId, int machineId, OperationType operationType) {
        this.tokenOauth2 = tokenOauth2;
        this.merchantId = merchantId;
        this.machineId = machineId;
        this.operationType = operationType;
    }

    /**
     * Costruisce e restituisce l'oggetto BaseHttpAsyncTaskParameters popolato
     * con i parametri contenuti al momento della costruzione della classe
     * @return l'oggetto BaseHttpAsyncTaskParameters popolato
     */
    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        final String url;
        // Any other operation type, null included, uses the single-machine URL. For merchantId 12
        // and machineId 345, the single URL ends in /merchants/12/machine/345/located.
        if (operationType == OperationType.LOCALIZE_MASTER)
            url = URL_MASTER;
        else
            url = URL_SINGLE;
        // No body is sent. The anonymous TypeToken subclass keeps the generic response type for
        // the JSON parser.
        return new BaseHttpAsyncTaskParameters(
                String.format(url, String.valueOf(merchantId), String.valueOf(machineId)),
                HttpRequestMethod.GET,
                new TypeToken<AlreadyLocalizedResponseDTO>(){}.getType(),
                NetworkUtils.createDefaultHeaders(tokenOauth2),
                null
        );
    }

}
