package it.garnotix.myconfiguration.localization;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;
import it.garnotix.self_db.model.Localization;

import java.util.List;

/**
 * Classe utilizzata per generare i parametri della chiamata asincrona
 */
public class SaveCoordinatesParameters implements HttpAsyncTaskParametersBuilder {

    private static final String URL = "https://api.example/merchant/v4/merchants/%s/machine/location";

    private final String accessToken;
    /**
     * The list is kept by reference and read only when the request is built, so changes made
     * before then are included.
     */
    private final List<Localization> localizationList;
    private final int merchantId;

    /**
     * @param accessToken tokenOauth2 passato all'interno degli headers
     * @param localizationList lista di machine ids e le coordinate
     * @param merchantId merchant id passato nella costruzione dell'url
     */
    public SaveCoordinatesParameters(String accessToken, List<Localization> localizationList, int merchantId) {
        this.accessToken = accessToken;
        this.localizationList = localizationList;
        this.merchantId = merchantId;
    }

    /**
     * Costruisce e restituisce l'oggetto BaseHttpAsyncTaskParameters popolato
     * con i parametri contenuti al momento della costruzione della classe
     * @return l'oggetto BaseHttpAsyncTaskParameters popolato con i parametri contenuti al momento
     * della costruzione della classe
     */
    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        // One row with machineId 7, latitude 45.1 and longitude 9.2 gives
        // {"locations":[{"machineId":7,"latitude":45.1,"longitude":9.2}]}. An empty list sends
        // {"locations":[]}.
        JsonArray locations = new JsonArray();
        for (Localization localization : localizationList) {
            JsonObject obj = new JsonObject();
            obj.addProperty("machineId", localization.getMachineId());
            obj.addProperty("latitude", localization.getLatitude());
            obj.addProperty("longitude", localization.getLongitude());
            locations.add(obj);
        }

        JsonObject locationFile = new JsonObject();
        locationFile.add("locations", locations);

        String body = locationFile.toString();

        // PUT to the merchant's location endpoint; merchant 12 gives a URL ending in
        // /merchants/12/machine/location.
        return new BaseHttpAsyncTaskParameters(
                String.format(URL, String.valueOf(merchantId)),
                HttpRequestMethod.PUT,
                new TypeToken<SaveCoordinatesResponseDTO>(){}.getType(),
                NetworkUtils.createDefaultHeaders(accessToken),
                body
        );
    }

}
