package it.garnotix.myconfiguration.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.stubs.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileActivityTest {
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        // start resets the backend's operator data on every call, so each test sees the same Ada.
        BackendStandIn.start();
        Runs.phone();
        Runs.logIn();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private void update(String name, String surname) {
        ((EditText) profile.findViewById(R.id.editTextName)).setText(name);
        ((EditText) profile.findViewById(R.id.editTextSurname)).setText(surname);
        profile.findViewById(R.id.buttonUpdate).performClick();
    }

    @Test
    public void showsAndSavesTheNames() {
        assertEquals("ada@operators.example", ((EditText) profile.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals("Ada", ((EditText) profile.findViewById(R.id.editTextName)).getText().toString());
        update("Augusta", "King");
        assertTrue(profile.isFinishing());
        assertEquals("King", profile.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getString("lastName", null));
    }

    @Test
    public void rejectsAnEmptyNameOrSurname() {
        // A name made of a single space is refused like an empty one.
        update(" ", "King");
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        update("Augusta", "");
        assertEquals("Enter your surname", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        // Neither refused update changed the stored first name, which is still Ada.
        assertEquals("Ada", profile.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getString("firstName", null));
    }
}
