/*
 * Holds what one request needs: the URL, the HTTP method, the Gson response type, the headers and
 * an optional body. The object returns itself as its own builder, so it can be passed straight to
 * the request task. Its getters are package-private, so only the network package reads these
 * values.
 */
package it.garnotix.myconfiguration.network;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BaseHttpAsyncTaskParameters
implements HttpAsyncTaskParametersBuilder {

    /**
     * A null requestBody means nothing is written and null headers means none are set;
     * responseType must not be null because doInBackground calls equals on it.
     */
    public BaseHttpAsyncTaskParameters(String url,
                                       HttpRequestMethod requestMethod,
                                       Type responseType,
                                       HashMap<String, String> headers,
                                       String requestBody) {
        this.url = url;
        this.requestBody = requestBody;
        this.requestMethod = requestMethod;
        this.headers = headers;
        this.responseType = responseType;
    }

    private String url;
    private String requestBody;
    private HttpRequestMethod requestMethod;
    /**
     * The map is stored by reference, so changes the caller makes after construction are still
     * seen when the task runs.
     */
    private HashMap<String,String> headers;
    private Type responseType;

    String getUrl() {
        return url;
    }

    HttpRequestMethod getRequestMethod() {
        return requestMethod;
    }

    String getRequestBody() {
        return requestBody;
    }

    HashMap<String, String> getHeaders() {
        return headers;
    }

    Type getResponseType() {
        return responseType;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {
        // Returning this lets the parameters object act as its own builder without any copying.
        return this;
    }
}
