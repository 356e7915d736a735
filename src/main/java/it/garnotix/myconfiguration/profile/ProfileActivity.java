package it.garnotix.myconfiguration.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.ToastManager;

/**
 * Shows the stored profile. The email is read-only; only first and last name can be edited and
 * saved back.
 */
public class ProfileActivity extends AppCompatActivity {

    private AppCompatEditText editTextName, editTextSurname;

    /**
     * Viene chiamato quando l'activity viene creata
     * @param savedInstanceState se nullo l'activity è nuova, altrimenti viene passato lo stato memorizzato in {@link #onSaveInstanceState(Bundle)}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, or the lookups below find nothing.
        setContentView(R.layout.activity_profile);

        AppCompatEditText editTextEmail = findViewById(R.id.editTextEmail);
        editTextName = findViewById(R.id.editTextName);
        editTextSurname = findViewById(R.id.editTextSurname);

        Button buttonUpdate = findViewById(R.id.buttonUpdate);

        // il campo email rimane disabilitato
        editTextEmail.setEnabled(false);

        // carico le preferenze dell'app
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        // recupero le preferenze dell'app
        String userName = sharedPref.getString(Constants.USER_FIRST_NAME, "");
        // Missing keys fall back to "", so on first run the fields start empty.
        String userSurname = sharedPref.getString(Constants.USER_LAST_NAME, "");
        String userEmail = sharedPref.getString(Constants.USER_EMAIL, "");

        // visualizzo i dati dell'utente
        editTextName.setText(userName);
        editTextSurname.setText(userSurname);
        editTextEmail.setText(userEmail);

        // listener per il bottone aggiorna profilo
        buttonUpdate.setOnClickListener(new UpdateProfileClickListener());
    }

    /** Listener invocato quando si vuole aggiornare i dati del profilo */
    private class UpdateProfileClickListener implements View.OnClickListener {

        /**
         * Metodo invocato quando si clicca su un View registrato a questo listener
         * @param v la View cliccata
         */
        @Override
        public void onClick(View v) {

            // prendo informazioni dai campi
            Object name = editTextName.getText();
            // Concatenation turns the Editable into a plain String for both the check and the
            // save.
            String actualName = name + "";
            Object surname = editTextSurname.getText();
            String actualSurname = surname + "";

            // controllo se nome e cognome sono stati inseriti
            int error = notEmpty(actualName, actualSurname);
            // Name is checked before surname, so with both blank only the name error is shown.
            // Whitespace-only text counts as blank, but the untrimmed text is what gets saved: "
            // Anna " keeps its spaces. There is no default branch because notEmpty returns only
            // these three codes.
            switch (error) {

                case Constants.ERROR_EMPTY_NAME:

                    ToastManager.showCustomToast(R.string.error_empty_name, ProfileActivity.this);
                    break;

                case Constants.ERROR_EMPTY_SURNAME:

                    ToastManager.showCustomToast(R.string.error_empty_surname, ProfileActivity.this);
                    break;

                case Constants.NO_ERROR:

                    // salvo nelle preferenze condivise i dati del profilo
                    SharedPreferences.Editor preferencesEditor = ProfileActivity.this.getApplicationContext().getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit();
                    // The file name "myPreferences" and the keys must match those read in
                    // onCreate, or the edit is not seen there.
                    preferencesEditor.putString(Constants.USER_FIRST_NAME, actualName);
                    preferencesEditor.putString(Constants.USER_LAST_NAME, actualSurname);
                    // apply() writes in the background, so closing the activity right after does
                    // not wait for the disk.
                    preferencesEditor.apply();
                    ToastManager.showCustomToast(R.string.settings_saved, ProfileActivity.this);

                    // chiudo l'activity del profilo
                    ProfileActivity.this.finish();
                    break;
            }
        }

    }

    /**
     * Controlla se nome e cognome sono stati inseriti
     * @param name nome dell'utente
     * @param surname cognome dell'utente
     * @return codice di errore
     */
    private int notEmpty(String name, String surname) {

        // metodo trim() serve per eliminare gli spazi vuoti
        if (name.trim().equals(""))
            return Constants.ERROR_EMPTY_NAME;

        else if (surname.trim().equals(""))
            return Constants.ERROR_EMPTY_SURNAME;

        else
            return Constants.NO_ERROR;
    }

}
