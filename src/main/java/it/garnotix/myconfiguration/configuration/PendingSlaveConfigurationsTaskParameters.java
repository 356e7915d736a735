/*
 * Describes the authenticated GET request for pending slave configurations. It is built like the
 * master request but uses another endpoint path and is typed to PendingSlaveConfigurationList.
 */
package it.garnotix.myconfiguration.configuration;

import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

public class PendingSlaveConfigurationsTaskParameters implements HttpAsyncTaskParametersBuilder {

    private final String accessToken;

    PendingSlaveConfigurationsTaskParameters(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        String url = "https://vending.backend.example/merchant/v6/operators/pendingConfigurations";

        // Headers come from the access token, which is final and fixed at construction. The
        // response type is captured through an anonymous TypeToken, and null stands for the absent
        // request body.
        return new BaseHttpAsyncTaskParameters(url, HttpRequestMethod.GET, new TypeToken<PendingSlaveConfigurationList>(){}.getType(), NetworkUtils.createDefaultHeaders(accessToken), null);
    }
}
