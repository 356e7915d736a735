/*
 * Builds the authenticated PUT request that turns NFC on for a machine. The isMaster flag picks
 * between the master v1 and the merchant v3 path, and default headers are built from the access
 * token.
 */
package it.garnotix.myconfiguration.main;

import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;

public class NfcConfigurationTaskParameters implements HttpAsyncTaskParametersBuilder
{
    private String accessToken;
    private int merchantId;
    private int machineId;
    private boolean isMaster;

    NfcConfigurationTaskParameters(String accessToken, int merchantId, int machineId, boolean isMaster)
    {
        this.accessToken = accessToken;
        this.merchantId = merchantId;
        this.machineId = machineId;
        this.isMaster = isMaster;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters()
    {
        // The three placeholders get the merchant id, the machine id and the literal true. For
        // example, merchantId 12 and machineId 7 give a path ending in
        // merchants/12/machine/7/nfc/true.
        String url = String.format(
                (isMaster ? "https://backend.example/merchant/v1/master/merchants/%s/machine/%s/nfc/%s" : "https://backend.example/merchant/v3/merchants/%s/machine/%s/nfc/%s"),
                String.valueOf(merchantId), String.valueOf(machineId), "true"
        );

        return new BaseHttpAsyncTaskParameters(
                url,
                HttpRequestMethod.PUT,
                new TypeToken<NfcConfigurationResponseDTO>() {}.getType(),
                NetworkUtils.createDefaultHeaders(accessToken),
                null
        );
    }
}
