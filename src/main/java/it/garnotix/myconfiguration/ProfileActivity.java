/*
 * Shows a profile form filled from the "myPreferences" shared preferences, with the email shown
 * read-only and the name and surname editable. On a tap of the update button, the listener asks
 * notEmpty whether both editable fields hold text. If so, it saves them under the same keys, shows
 * a confirmation, sends a "PROFILE_UPDATED" broadcast and closes the screen. Otherwise it shows a
 * message naming the first empty field.
 */
package it.garnotix.myconfiguration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ProfileActivity extends AppCompatActivity {

	/**
	 * Kept as fields so the click listener reads their text when the button is tapped, not when
	 * the screen opens.
	 */
	private AppCompatEditText editTextName;
	private AppCompatEditText editTextSurname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		AppCompatEditText editTextEmail = (AppCompatEditText) findViewById(R.id.editTextEmail);
		editTextName = (AppCompatEditText) findViewById(R.id.editTextName);
		editTextSurname = (AppCompatEditText) findViewById(R.id.editTextSurname);
		Button buttonUpdate = (Button) findViewById(R.id.buttonUpdate);


		// The email is shown but never edited, and the listener never writes it back.
		editTextEmail.setEnabled(false);


		// Same file and keys that onClick writes to; a key not yet stored fills its field with an
		// empty string.
		SharedPreferences preferences = getApplicationContext()
			.getSharedPreferences("myPreferences", MODE_PRIVATE);
		editTextName.setText(preferences.getString("firstName", ""));
		editTextSurname.setText(preferences.getString("lastName", ""));
		editTextEmail.setText(preferences.getString("email", ""));

		buttonUpdate.setOnClickListener(new UpdateProfileClickListener());
	}

	/**
	 * Name is checked first, so both blank gives 1; whitespace-only counts as blank, e.g. "  "
	 * trims to "" and gives 1 or 2, while 0 means both hold text.
	 */
	private int notEmpty(String stringName, String stringSurname) {
		if(stringName.trim().equals("")) {
			return 1;
		} else if(stringSurname.trim().equals("")) {
			return 2;
		}
		return 0;
	}

	private class UpdateProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Concatenation turns each field's Editable text into a plain String.
			String stringName = "" + editTextName.getText();
			String stringSurname = "" + editTextSurname.getText();

			switch(notEmpty(stringName, stringSurname)) {
				case 0:
					final SharedPreferences prefs = getApplicationContext()
						.getSharedPreferences("myPreferences", MODE_PRIVATE);
					final SharedPreferences.Editor prefsEdit = prefs.edit();
					// The untrimmed text is stored, so leading or trailing spaces are kept.
					prefsEdit.putString("firstName", stringName);
					prefsEdit.putString("lastName", stringSurname);
					// apply updates the in-memory preferences at once and writes to disk in the
					// background.
					prefsEdit.apply();

					String labelSettingsSaved = getResources().getString(R.string.settings_saved);
					Toast.makeText(ProfileActivity.this, labelSettingsSaved, Toast.LENGTH_LONG).show();

					// Any receiver registered for this action can reload the profile.
					Intent intent = new Intent("PROFILE_UPDATED");
					sendBroadcast(intent);

					finish();
					break;
				case 1:
					String labelErrorEmptyName = getResources().getString(R.string.error_empty_name);
					Toast.makeText(ProfileActivity.this, labelErrorEmptyName, Toast.LENGTH_LONG).show();
					break;
				case 2:
					String labelErrorEmptySurname = getResources().getString(R.string.error_empty_surname);
					Toast.makeText(ProfileActivity.this, labelErrorEmptySurname, Toast.LENGTH_LONG).show();
					break;
				// notEmpty returns only 0, 1 or 2, so this branch is not reached.
				default:
					break;
			}
		}
	}
}
