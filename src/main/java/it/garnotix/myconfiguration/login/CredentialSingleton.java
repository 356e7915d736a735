package it.garnotix.myconfiguration.login;

import android.content.Context;

import com.google.api.client.json.jackson.JacksonFactory;
import com.wuman.android.auth.oauth2.store.SharedPreferencesCredentialStore;

/**
 * MyConfiguration loads from a file an access token: this is coherent with the singleton pattern so
 * get the token is a static method of this class
 */

public class CredentialSingleton {

    private static CredentialSingleton instance;
    private SharedPreferencesCredentialStore credentialStore;


    private CredentialSingleton(Context context){
        // Credentials persist in the shared preferences file named prefs, serialized as JSON.
        credentialStore = new SharedPreferencesCredentialStore(context, "prefs",
                new JacksonFactory());
    }

    /**
     * Synchronized so concurrent first calls build a single store; only the first caller's context
     * is used, later contexts are ignored.
     */
    public static synchronized CredentialSingleton getInstance(Context context){
        if(instance == null){
            instance = new CredentialSingleton(context);
        }
        return instance;
    }

    public SharedPreferencesCredentialStore getCredentialStore() {
        return credentialStore;
    }
}
