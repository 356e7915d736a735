/*
 * Describes the authenticated GET request for pending master configurations: endpoint, method,
 * expected response type and headers built from the access token.
 */
package it.garnotix.myconfiguration.configuration;

import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

public class PendingMasterConfigurationsTaskParameters implements HttpAsyncTaskParametersBuilder {

    private String accessToken;

    PendingMasterConfigurationsTaskParameters(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        String url = "https://vending.backend.example/merchant/v1/master/operators/pendingConfigurations";

        // The anonymous TypeToken subclass keeps the generic type PendingMasterConfigurationList
        // available at runtime so the response can be mapped onto it. The last argument is null
        // because this GET request sends no body.
        return new BaseHttpAsyncTaskParameters(url, HttpRequestMethod.GET, new TypeToken<PendingMasterConfigurationList>(){}.getType(), NetworkUtils.createDefaultHeaders(accessToken), null);
    }
}
