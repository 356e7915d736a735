/*
 * Builds the authenticated GET request to the master operators time path, with the reply typed as
 * TimePacketResponseDTO.
 */
package it.garnotix.myconfiguration.main;

import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

public class TimePacketTaskParameters implements HttpAsyncTaskParametersBuilder
{
    private String accessToken;

    TimePacketTaskParameters(String accessToken)
    {
        this.accessToken = accessToken;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters()
    {
        // Each call builds new parameters from the stored token, and the token is used only to
        // build the default headers.
        return new BaseHttpAsyncTaskParameters(
                "https://backend.example/merchant/v1/master/operators/time",
                HttpRequestMethod.GET,
                new TypeToken<TimePacketResponseDTO>() {}.getType(),
                NetworkUtils.createDefaultHeaders(accessToken),
                null
        );
    }
}
