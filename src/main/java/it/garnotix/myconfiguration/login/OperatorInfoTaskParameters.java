/*
 * Builds the GET request for the signed-in operator's profile: a fixed address, the default
 * headers made from the access token, no body, and OperatorInfoResponseDTO as the type the
 * response is read into.
 */
package it.garnotix.myconfiguration.login;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

public class OperatorInfoTaskParameters implements HttpAsyncTaskParametersBuilder {

    private final String accessToken;

    OperatorInfoTaskParameters(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        String url = "https://vending.backend.example/merchant/v2/master/operators/operatorInfo";
        // A GET sends no body, so null is passed as the last argument of the parameters below.
        HttpRequestMethod saveCoordsRequest= HttpRequestMethod.GET;
        Type type = new TypeToken<OperatorInfoResponseDTO>() {}.getType();
        HashMap<String, String> headers = NetworkUtils.createDefaultHeaders(accessToken);
        return new BaseHttpAsyncTaskParameters(url, saveCoordsRequest, type, headers, null);
    }
}
