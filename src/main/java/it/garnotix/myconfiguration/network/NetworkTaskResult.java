/*
 * Carries one outcome of a request. Each constructor sets exactly one of exception, status code or
 * results and leaves the other two null, so callers find the outcome by checking which getter
 * returns a non-null value.
 */
package it.garnotix.myconfiguration.network;

public class NetworkTaskResult<Results> {

    public NetworkTaskResult(Exception exception) {
        this.exception = exception;
    }
    /**
     * An int argument picks this constructor over the Results one, because Integer is the more
     * specific match after boxing.
     */
    public NetworkTaskResult(Integer httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }
    public NetworkTaskResult(Results results) { this.results = results; }

    private Exception exception;
    private Integer httpStatusCode;
    private Results results;

    public Exception getException() {
        return exception;
    }
    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }
    public Results getResults() {
        return results;
    }
}
