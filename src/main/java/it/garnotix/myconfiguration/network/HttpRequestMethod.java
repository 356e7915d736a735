/*
 * Lists the HTTP methods the request task supports; toString yields the exact verb string passed
 * to HttpURLConnection.setRequestMethod.
 */
package it.garnotix.myconfiguration.network;

public enum HttpRequestMethod {
    GET,
    POST,
    PUT,
    DELETE;

    public String toString() {
        String toString;
        switch (this) {
            case GET: toString = "GET"; break;
            case POST: toString = "POST"; break;
            case PUT: toString = "PUT"; break;
            case DELETE: toString = "DELETE"; break;
            // This branch cannot be reached with the four constants; a newly added constant needs
            // its own case or it throws here.
            default: throw new RuntimeException("Errore: VALUE non gestito");
        }
        return toString;
    }
}
