/*
 * Builds the PUT request that saves the location of each master machine for one merchant. The
 * access token becomes the default headers, the merchant id goes into the path, and the
 * localization list becomes the JSON body. The response is read as SaveCoordinatesResponseDTO, the
 * same type SaveMasterCoordinatesTask expects.
 */
package it.garnotix.myconfiguration.localization;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;
import it.garnotix.self_db.model.MasterLocalization;

import java.lang.reflect.Type;
import java.util.List;
import java.util.HashMap;

public class SaveMasterCoordinatesParameters implements HttpAsyncTaskParametersBuilder {

    private final String accessToken;
    private final List<MasterLocalization> localizationList;
    private final int merchantId;

    public SaveMasterCoordinatesParameters(String accessToken, List<MasterLocalization> localizationList, int merchantId) {
        this.accessToken = accessToken;
        this.localizationList = localizationList;
        this.merchantId = merchantId;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        // Each localization becomes one object with machineId, latitude and longitude, in list
        // order. Two entries give {"locations":[{...},{...}]} and an empty list gives
        // {"locations":[]}.
        JsonArray jsonElementBody = new JsonArray();
        for (MasterLocalization localization : localizationList) {
            JsonObject jsonMapBody = new JsonObject();
            jsonMapBody.addProperty("machineId", localization.getMachineId());
            jsonMapBody.addProperty("latitude", localization.getLatitude());
            jsonMapBody.addProperty("longitude", localization.getLongitude());
            jsonElementBody.add(jsonMapBody);
        }

        JsonObject jsonBody = new JsonObject();
        jsonBody.add("locations", jsonElementBody);
        String body = jsonBody.toString();


        // The merchant id fills the single path placeholder, so merchant 42 gives
        // .../merchants/42/machine/location.
        String url = String.format("https://vending.backend.example/merchant/v1/master/merchants/%s/machine/location", String.valueOf(merchantId));
        HttpRequestMethod saveMasterCoordinatesRequest= HttpRequestMethod.PUT;
        Type type = new TypeToken<SaveCoordinatesResponseDTO>() {}.getType();
        HashMap<String, String> headers = NetworkUtils.createDefaultHeaders(accessToken);
        return new BaseHttpAsyncTaskParameters(url, saveMasterCoordinatesRequest, type, headers, body);
    }
}
