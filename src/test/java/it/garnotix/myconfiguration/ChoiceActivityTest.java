/*
 * Drives the main menu screen, ChoiceActivity, under Robolectric against BackendStandIn. It checks
 * the operator header, the sidebar's synchronization, log-out, profile and log-sending entries,
 * and the counter behind the progress bar. Each test starts a fresh backend and resets the phone
 * through Runs.phone. Most tests then log in through openLoggedIn, which also keeps the DBManager
 * that the tests fill with operations and localizations. Sidebar entries are clicked by adapter
 * position: 2 opens the profile, 3 synchronizes, 5 sends the log and 6 logs out. Asynchronous
 * results are awaited with Runs.until or Runs.dialog, which advance the main looper until the
 * expected toast or dialog shows.
 */
package it.garnotix.myconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.myconfiguration.profile.ProfileActivity;
import it.garnotix.self_db.DBManager;
import it.garnotix.stubs.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChoiceActivityTest {
    /**
     * Started anew in setUp; tests add machines to it, change its token, and read the requests it
     * recorded.
     */
    private BackendStandIn backend;
    /**
     * Set only by openLoggedIn, so it is null in tests that never call it.
     */
    private DBManager db;

    /**
     * Runs.phone clears the DBManager, Database, Engine and BLEChannel singletons and the dialog
     * record, so no state from one test reaches the next.
     */
    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        Runs.phone();
    }

    /**
     * Logs in before building the activity so it opens with a session, and fetches the DBManager
     * only after the reset, so the tests fill the database the activity reads.
     */
    private ChoiceActivity openLoggedIn() {
        Runs.logIn();
        db = DBManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ChoiceActivity.class).setup().get();
    }

    /**
     * Needs setup() to have laid out the RecyclerView: if the row has no view holder yet,
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    private static void sidebar(ChoiceActivity choice, int position) {
        RecyclerView sidebar = choice.findViewById(R.id.activity_choice_recycler_view);
        sidebar.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * No login here: the four buttons are checked on a freshly built screen alone.
     */
    @Test
    public void opensWithItsFourButtons() {
        ChoiceActivity activity = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btnConfig));
        assertNotNull(activity.findViewById(R.id.btnPriceLists));
        assertNotNull(activity.findViewById(R.id.btnReset));
        assertNotNull(activity.findViewById(R.id.btnLocalize));
    }

    /**
     * One operation is stored before the screen opens, so that opening it starts a
     * synchronization; the four header fields come from the operator that Runs.logIn signed in.
     */
    @Test
    public void mainMenuShowsTheOperatorAndSyncsInTheBackground() {
        Runs.logIn();
        DBManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).insertOperation("0200010000", 0L);
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();

        assertEquals("Vending Ada", ((TextView) choice.findViewById(R.id.ChoiceActivity_merchant_name)).getText().toString());
        assertEquals("Ada Lovelace", ((TextView) choice.findViewById(R.id.ChoiceActivity_name_and_surname)).getText().toString());
        assertEquals("Ada", ((TextView) choice.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Lovelace", ((TextView) choice.findViewById(R.id.surnameTextView)).getText().toString());
        // The background sync has finished once the stored operation is gone, and only then is the
        // check request looked up among the backend's requests.
        Runs.until(() -> DBManager.getInstance(choice).getAllOperations().isEmpty());
        assertTrue(backend.requests.contains("POST api.vendor.example/merchant/v6/operators/deviceResponses/check"));
    }

    @Test
    public void syncSendsWhatIsStoredAndEmptiesTheDatabase() {
        backend.addMachine(1, false, "Slave one");
        backend.addMachine(2, true, "Master two");
        ChoiceActivity choice = openLoggedIn();
        // Waits for the first request of the sync that runs on opening, so the rows inserted below
        // are sent by the sidebar sync and not by that one.
        Runs.until(() -> backend.requests.size() >= 1);
        // a reset has no configuration id
        db.insertOperation("0200010000", null);
        db.insertMasterOperation("0200020000", null);
        db.insertLocalization(77, 1, 45.07, 7.68);
        db.insertMasterLocalization(77, 2, 45.08, 7.69);
        // Confirms that a null configuration id survives storage, so the sync must send operations
        // that have none.
        assertNull(db.getAllOperations().get(0).getMachineConfigurationId());
        assertNull(db.getAllMasterOperations().get(0).getMachineConfigurationId());

        // Position 3 starts the synchronization; the success toast is awaited because the upload
        // finishes asynchronously.
        sidebar(choice, 3);
        Runs.until(() -> "Synchronization done".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertTrue(db.getAllOperations().isEmpty());
        assertTrue(db.getAllMasterOperations().isEmpty());
        assertTrue(db.getAllLocalizations().isEmpty());
        assertTrue(db.getAllMasterLocalizations().isEmpty());
        // Both the slave localization and the master localization reached their machines on the
        // backend.
        assertTrue(backend.machines.get(1).located);
        assertTrue(backend.machines.get(2).located);
    }

    @Test
    public void syncListsWhatFailed() {
        backend.addMachine(1, false, "Slave one");
        backend.addMachine(2, true, "Master two");
        ChoiceActivity choice = openLoggedIn();
        db.insertOperation("0100010000", 99L);
        db.insertMasterOperation("0B00020000", 0L);
        db.insertLocalization(77, 5, 45.07, 7.68);

        sidebar(choice, 3);
        Runs.press(Runs.dialog("The following operations failed:\n- configuration of Slave one\n- price lists of Master two\n"
                        + "- localization of null\n"),
                AlertDialog.BUTTON_POSITIVE);

        // the next sync sends nothing and reports nothing of the one before
        sidebar(choice, 3);
        // Reaching this toast shows that the first sync removed the failed rows as well, so
        // nothing is left to send.
        Runs.until(() -> "Everything is up to date".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anOperationStoredWhileASyncRunsStaysForTheNext() {
        ChoiceActivity choice = openLoggedIn();
        db.insertOperation("0200010000", 0L);
        sidebar(choice, 3);
        db.insertOperation("0200030000", 0L);
        Runs.until(() -> "Synchronization done".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("0200030000", db.getAllOperations().get(0).getOperationPacket());
        assertEquals(1, db.getAllOperations().size());
    }

    /**
     * With all tables empty the sync reports that everything is up to date, not that it is done.
     */
    @Test
    public void syncWithNothingStoredIsUpToDate() {
        ChoiceActivity choice = openLoggedIn();
        sidebar(choice, 3);
        Runs.until(() -> "Everything is up to date".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void syncRejectedTokenOffersLogin() {
        ChoiceActivity choice = openLoggedIn();
        db.insertOperation("0200010000", 0L);
        backend.token = "another";
        sidebar(choice, 3);
        Runs.press(Runs.dialog("Your session has expired: please log in again"), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(Runs.started(choice, LoginActivity.class));
    }

    @Test
    public void logOutSyncsThenOpensLogin() {
        ChoiceActivity choice = openLoggedIn();
        db.insertOperation("0200010000", 0L);
        sidebar(choice, 6);
        Runs.press(Runs.dialog("Synchronization done"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(db.getAllOperations().isEmpty());
        assertNotNull(Runs.started(choice, LoginActivity.class));
    }

    @Test
    public void theProgressBarCountsTheRequestsOfAWorkerThread() throws Exception {
        ChoiceActivity choice = openLoggedIn();
        View bar = choice.findViewById(R.id.choice_activity_progress_bar);
        for (Runnable hide : new Runnable[]{choice::hideProgressBar, choice::hideAllProgressBars}) {
            Thread worker = new Thread(() -> {
                choice.showProgressBar();
                hide.run();
            });
            worker.start();
            worker.join();
            // Lets the main looper run anything the worker posted before the bar is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // no request is left: one more shown and hidden leaves the bar hidden
            choice.showProgressBar();
            choice.hideProgressBar();
            assertEquals(View.INVISIBLE, bar.getVisibility());
        }
    }

    @Test
    public void profileOpensFromTheSidebar() {
        ChoiceActivity choice = openLoggedIn();
        // Position 2 of the sidebar starts ProfileActivity.
        sidebar(choice, 2);
        assertNotNull(Runs.started(choice, ProfileActivity.class));
    }

    @Test
    public void sendsTheLogThroughTheFileProvider() throws Exception {
        ChoiceActivity choice = openLoggedIn();
        try (FileWriter log = new FileWriter(new File(choice.getFilesDir(), "MyConfiguration_log.txt"))) {
            log.write("log line\n");
        }
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "Compose";
        // Registers an activity that handles ACTION_SEND for any type, so the send intent has an
        // app to go to.
        shadowOf(choice.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);

        // Position 5 sends the log file.
        sidebar(choice, 5);
        Intent send = shadowOf(choice).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the provider authority and its files root, not a file
        // path.
        assertEquals(Uri.parse("content://it.garnotix.myconfiguration.provider/files/MyConfiguration_log.txt"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aMissingLogFileIsReported() {
        ChoiceActivity choice = openLoggedIn();
        sidebar(choice, 5);
        assertEquals("The log file does not exist", ShadowToast.getTextOfLatestToast());
    }
}
