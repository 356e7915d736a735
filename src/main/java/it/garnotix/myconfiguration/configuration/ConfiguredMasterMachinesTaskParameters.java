/*
 * Describes the request that ConfiguredMasterMachinesTask executes: a GET with default headers
 * built from the access token, no body, and the type the response is parsed into.
 */
package it.garnotix.myconfiguration.configuration;

import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ConfiguredMasterMachinesTaskParameters implements HttpAsyncTaskParametersBuilder {

    private String accessToken;

    ConfiguredMasterMachinesTaskParameters(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        String url = "https://api.vending.example/merchant/v1/master/operators/configuredMachines";

        HttpRequestMethod httpRequestMethod = HttpRequestMethod.GET;

        // The anonymous TypeToken subclass keeps the full target type at runtime for Gson, which
        // the class literal alone would not provide.
        Type type = new TypeToken<PendingMasterConfigurationList>(){}.getType();

        HashMap<String, String> headers = NetworkUtils.createDefaultHeaders(accessToken);

        // The null final argument means the request carries no body, as a GET needs none.
        return new BaseHttpAsyncTaskParameters(url, httpRequestMethod, type, headers, null);
    }
}
