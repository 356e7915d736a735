package it.garnotix.myconfiguration.configuration;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask to query the server for pending configurations that a machine has not yet received
 */

public class PendingConfigurationsTask extends AsyncTask<String, Void, ServerResponse> {
    PendingConfigurationsTask() {
    }

    @Override
    protected ServerResponse doInBackground(String... params) {
        // params must hold the access token first and the full query URL second; fewer than two
        // throws ArrayIndexOutOfBoundsException.
        String accessToken = params[0];
        String baseUrlOfTheGetTask = params[1];

        //Do the get operation
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(baseUrlOfTheGetTask);
        request.setHeader("Authorization", "Bearer "+accessToken);
        request.setHeader("Content-Type", "application/json");

        ServerResponse sr = new ServerResponse();

        HttpResponse response;
        //Execute the request
        try {
            response = httpClient.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            //Connection error
            sr.setServerConnectionOutcome(-1);
            return sr;
        }

        //Retrieve the status code received from the server
        int statusCode = response.getStatusLine().getStatusCode();
        sr.setServerConnectionOutcome(statusCode);

        // Only a 200 body is parsed; for any other status the response object is left null.
        if(sr.getServerConnectionOutcome() == 200) { //Query successful

            PendingConfigurationList responseStructure;

            ObjectMapper om = new ObjectMapper();
            // The list holds the common view; its entries are read as slave entries.
            om.registerModule(new SimpleModule().addAbstractTypeMapping(PendingConfigurationDTO.class, PendingSlaveConfigurationDTO.class));
            try
            {
                responseStructure = om.readValue(EntityUtils.toString(response.getEntity()), PendingConfigurationList.class);
            } catch (IOException e) {
                e.printStackTrace();
                //Error unexpected
                sr.setServerConnectionOutcome(-2);
                return sr;
            }

            sr.setResponseObject(responseStructure);
        }

        return sr;
    }
}
