/*
 * Builds the authenticated GET request for the operator's NFC credentials, with the reply typed as
 * NfcCredentialsResponseDTO.
 */
package it.garnotix.myconfiguration.main;

import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

public class NfcCredentialsTaskParameters implements HttpAsyncTaskParametersBuilder
{
    private String accessToken;

    NfcCredentialsTaskParameters(String accessToken)
    {
        this.accessToken = accessToken;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters()
    {
        // Only the access token varies between calls; the v3 operators path, the method and the
        // response type are fixed.
        return new BaseHttpAsyncTaskParameters(
                "https://backend.example/merchant/v3/operators/nfc",
                HttpRequestMethod.GET,
                new TypeToken<NfcCredentialsResponseDTO>() {}.getType(),
                NetworkUtils.createDefaultHeaders(accessToken),
                null
        );
    }
}
