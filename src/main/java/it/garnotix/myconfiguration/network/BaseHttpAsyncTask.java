/*
 * Runs one HTTP request off the main thread and wraps its outcome in a NetworkTaskResult that
 * holds an exception, a non-success status code or the parsed body. doInBackground takes a single
 * parameters builder, opens a connection with the requested method, applies 10-second timeouts and
 * headers, writes the optional body, checks the status, reads the reply as text and then either
 * returns it unchanged for a String response type or parses it with Gson into Results. Each stage
 * returns early on failure, so a later stage runs only after every earlier one succeeded.
 */
package it.garnotix.myconfiguration.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.garnotix.myconfiguration.util.AsyncTaskWithListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Objects;

public class BaseHttpAsyncTask<Results,Listener>
extends AsyncTaskWithListener<Results, Listener> {

    protected BaseHttpAsyncTask(Listener listener) {
        super(listener);
    }

    @Override
    protected NetworkTaskResult<Results> doInBackground(HttpAsyncTaskParametersBuilder... params) {

        // Tentativo di avere i parametri dal builder
        BaseHttpAsyncTaskParameters parameters;
        // Exactly one builder is required; any other count, for example two, yields a
        // WrongArgsNumberException whose message reads "2 args were passed to doInBackground()".
        if (params.length == 1) {
            // Anything the builder throws becomes the result instead of propagating out of the
            // background thread.
            try { parameters = params[0].getHttpAsyncTaskParameters(); }
            catch (Exception e) { return new NetworkTaskResult<>(e); }
        } else {
            return new NetworkTaskResult<>(new WrongArgsNumberException(params.length));
        }

        // Tentativo di apertura della connessione
        HttpURLConnection urlConnection;
        try {
            // A malformed URL, a rejected method name and a failing openConnection all end in the
            // same exception result.
            URL url = new URL(parameters.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(parameters.getRequestMethod().toString());
        } catch (Exception e) {
            return new NetworkTaskResult<>(e);
        }

        // Impostazione timeout e input stream
        urlConnection.setDoInput(true);
        // Both timeouts are 10000 ms, that is 10 seconds; the connect timeout can fire during
        // getOutputStream below when a body is sent, or during connect and getResponseCode
        // otherwise.
        urlConnection.setReadTimeout(10000); // in milliseconds
        urlConnection.setConnectTimeout(10000); // in milliseconds

        // Headers
        if (parameters.getHeaders() != null) {
            // setRequestProperty replaces any earlier value for the same key, so each header name
            // ends up with exactly one value.
            for (Map.Entry<String,String> header : parameters.getHeaders().entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        // Tentativo di inviare il body se c'è
        if (parameters.getRequestBody() != null) {
            // Output must be enabled before getOutputStream is called, and a null body skips this
            // block so no output stream is opened.
            urlConnection.setDoOutput(true);
            // The writer, and with it the stream, is closed even when writing fails.
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream())) {
                // OutputStreamWriter without a charset argument encodes the body with the platform
                // default charset.
                outputStreamWriter.write(parameters.getRequestBody());
                outputStreamWriter.flush();
            } catch (UnknownHostException e) {
                // getOutputStream opens the connection, so an unresolvable host surfaces here and
                // is reported as ConnectionFailedException; every other failure is returned as
                // thrown.
                return new NetworkTaskResult<>(new ConnectionFailedException());
            } catch (Exception e) {
                return new NetworkTaskResult<>(e);
            }
        }

        // Tentativo di eseguire la richiesta
        try {
            urlConnection.connect();
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int response = urlConnection.getResponseCode();

            // Only 200 and 201 count as success; for example a 204 or a 404 returns a result
            // carrying just that code, and the body is never read.
            if (response != 200 && response != 201) {
                return new NetworkTaskResult<>(response);
            }
        } catch (SocketTimeoutException e) {
            // Only timeouts map to ConnectionFailedException here; other IOExceptions, including
            // an unknown host when no body was sent, are returned unchanged.
            return new NetworkTaskResult<>(new ConnectionFailedException());
        } catch (IOException e) {
            return new NetworkTaskResult<>(e);
        }

        // Tentativo di leggere la risposta dall'input stream
        String readResponse;
        // Closing the stream once read hands the connection back.
        try (InputStream inputStream = urlConnection.getInputStream()) {
            // A null stream becomes a NullPointerException, which the catch below returns as the
            // result.
            Objects.requireNonNull(inputStream);
            readResponse = inputStreamToString(inputStream);
        } catch (Exception e) {
            return new NetworkTaskResult<>(e);
        }

        // Tentativo di parsare la risposta
        if (parameters.getResponseType().equals(new TypeToken<String>(){}.getType())) {
            try {
                // The cast is unchecked because of erasure, so this branch relies on Results being
                // String for the caller.
                return new NetworkTaskResult<>((Results) readResponse);
            } catch (Exception e) {
                return new NetworkTaskResult<>(e);
            }
        } else {
            try {
                // Gson parses against the runtime Type, so generic targets built with a TypeToken
                // keep their type arguments; malformed JSON throws and is returned as an exception
                // result.
                Results results = new Gson().fromJson(readResponse, parameters.getResponseType());
                return new NetworkTaskResult<>(results);
            } catch (Exception e) {
                return new NetworkTaskResult<>(e);
            }
        }
    }

    @Override
    protected void onPostExecute(NetworkTaskResult<Results> results) {
        super.onPostExecute(results);
    }

    /**
     * Reads line by line with the default charset and joins the lines with "\n", so the lines "{"
     * and "}" become "{\n}" and an empty stream gives "".
     */
    private String inputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder responseStrBuilder = new StringBuilder();

        String inputStr;
        while ((inputStr = streamReader.readLine()) != null)
            responseStrBuilder.append(inputStr).append("\n");

        // Rimozione dell'ultimo a capo, se presente
        if (responseStrBuilder.length() > 0)
            responseStrBuilder.deleteCharAt(responseStrBuilder.length()-1);

        return responseStrBuilder.toString();
    }

    /**
     * The message records how many builders were passed, so a wrong call is visible in the
     * exception itself.
     */
    private static class WrongArgsNumberException extends Exception {
        WrongArgsNumberException(int argsNum) {
            super(argsNum + " args were passed to doInBackground()");
        }
    }

    /**
     * Public so callers can tell connection failures, meaning timeouts or an unknown host while
     * sending a body, apart from other exceptions.
     */
    public static class ConnectionFailedException extends Exception {}
}
