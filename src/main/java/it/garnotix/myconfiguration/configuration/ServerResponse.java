package it.garnotix.myconfiguration.configuration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Encapsulate the response from the server, is composed of a server connection outcome value (the HTTP status code) and
 * the response object
 */

public class ServerResponse {

    /**
     * Holds either an HTTP status or a negative code set by the tasks: -1 connection error, -2
     * parse failure, -3 unsupported encoding.
     */
    private Integer serverConnectionOutcome;

    /**
     * Null unless a task parsed a successful reply into it.
     */
    @Nullable
    private Object responseObject;

    public Integer getServerConnectionOutcome() {
        return serverConnectionOutcome;
    }

    public void setServerConnectionOutcome(Integer serverConnectionOutcome) {
        this.serverConnectionOutcome = serverConnectionOutcome;
    }

    @Nullable
    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(@NonNull Object responseObject) {
        this.responseObject = responseObject;
    }
}
