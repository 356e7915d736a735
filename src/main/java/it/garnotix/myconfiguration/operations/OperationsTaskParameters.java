/*
 * Builds the request that sends regular operations. Each Operation is turned into a JSON object of
 * id, session, response packet, machine configuration id and timestamp, and these objects are
 * collected in a deviceResponses array. The body is posted with default headers built from the
 * access token. The declared response type is OperationResponseList, which OperationsTask then
 * delivers to its listener.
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
import it.garnotix.self_db.model.Operation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class OperationsTaskParameters implements HttpAsyncTaskParametersBuilder {
    private static final String LOG_TAG = "OperationsTaskParams";

    private final String accessToken;

    private final List<Operation> operationList;

    public OperationsTaskParameters(String accessToken, List<Operation> operationList){
        this.accessToken = accessToken;
        this.operationList = operationList;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        JsonArray jsonArray = new JsonArray();

        // An empty list yields a body with an empty deviceResponses array; the list itself must be
        // non-null for the loop to run.
        for (Operation operation : operationList) {
            JsonObject jsonElement = new JsonObject();

            // The keys are the same Constants used for master operations, so both requests share
            // the shape of each entry.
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
        // The complete body, packets included, goes to the debug log.
        Log.d(LOG_TAG, "Operazioni inviate: " + body);

        HttpRequestMethod requestMethod = HttpRequestMethod.POST;
        // The anonymous TypeToken subclass keeps OperationResponseList available at runtime as the
        // expected response type.
        Type type = new TypeToken<OperationResponseList>() {}.getType();
        // requireNonNull makes a null token fail here with NullPointerException instead of
        // producing incomplete headers.
        HashMap<String, String> headers = NetworkUtils.createDefaultHeaders(Objects.requireNonNull(accessToken));

        // Fixed check endpoint for regular operations, separate from the master endpoint.
        String url = "https://api.vendor.example/merchant/v6/operators/deviceResponses/check";
        return new BaseHttpAsyncTaskParameters(url, requestMethod, type, headers, body);
    }
}
