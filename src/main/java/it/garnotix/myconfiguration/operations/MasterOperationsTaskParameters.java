/*
 * Builds the request that sends master operations. Each MasterOperation becomes a JSON object
 * holding its id, session, response packet, machine configuration id and timestamp, and these
 * objects are gathered in a deviceResponses array. The body is posted with default headers built
 * from the access token. The declared response type is OperationResponseList, which is the type
 * MasterOperationsTask hands to its listener.
 */
package it.garnotix.myconfiguration.operations;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myconfiguration.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myconfiguration.network.HttpRequestMethod;
import it.garnotix.myconfiguration.network.NetworkUtils;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.self_db.model.MasterOperation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MasterOperationsTaskParameters implements HttpAsyncTaskParametersBuilder {
    private static final String LOG_TAG = "MasterOperTaskParams";

    private String accessToken;

    private List<MasterOperation> operationList;

    public MasterOperationsTaskParameters(String accessToken, List<MasterOperation> masterOperationList){
        this.accessToken = accessToken;
        this.operationList = masterOperationList;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        JsonArray jsonArray = new JsonArray();

        // An empty list still gives a valid body whose deviceResponses array is empty; the list
        // itself must be non-null for the loop to run.
        for (MasterOperation operation : operationList) {
            JsonObject jsonElement = new JsonObject();

            // The property keys come from Constants, so the field names the server sees are
            // defined there; master and regular operations use the same keys.
            jsonElement.addProperty(Constants.OPERATION_ID, operation.getId());
            jsonElement.addProperty(Constants.SESSION_ID, operation.getSession());
            jsonElement.addProperty(Constants.DEVICE_RESPONSE_PACKET, operation.getOperationPacket());
            jsonElement.addProperty(Constants.MACHINE_CONFIGURATION_ID, operation.getMachineConfigurationId());
            jsonElement.addProperty(Constants.MOBILE_TIME_STAMP, operation.getTimestamp());

            jsonArray.add(jsonElement);
        }

        JsonObject json = new JsonObject();
        json.add("deviceResponses", jsonArray);

        String body = json.toString();
        // Every packet being sent is written to the debug log as part of the body.
        Log.d(LOG_TAG, "Operazioni master inviate: " + body);

        HttpRequestMethod requestMethod = HttpRequestMethod.POST;
        // The anonymous TypeToken subclass captures OperationResponseList as a runtime Type, which
        // is handed over as the expected response type.
        Type type = new TypeToken<OperationResponseList>() {}.getType();
        // requireNonNull makes a missing token fail here with NullPointerException instead of
        // producing headers without it.
        HashMap<String, String> headers = NetworkUtils.createDefaultHeaders(Objects.requireNonNull(accessToken));

        // Posts to a fixed master endpoint, which is a different address from the one
        // OperationsTaskParameters uses.
        return new BaseHttpAsyncTaskParameters("https://api.vendor.example/merchant/v1/master/operators/deviceResponses",
                requestMethod, type, headers, body);
    }
}
