/*
 * Exercises the reset flow from the main menu's reset button under Robolectric, with a slave
 * (machine 12) and a master (machine 13) created for each test. Its static helpers are reused by
 * other tests. openFromMainMenu clicks a ChoiceActivity button and hands the started intent to
 * openDeviceGrid, which builds MainActivity and waits for a filled grid. tap selects a grid
 * position, and reset adds the reset button and its confirmation. The tests check what each
 * controller received, the dialogs shown, the local database and the requests the backend logged.
 */
package it.garnotix.myconfiguration.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.myconfiguration.ChoiceActivity;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.self_db.DBManager;
import it.garnotix.stubs.BackendStandIn;
import it.garnotix.stubs.BleControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResetTest {
    private BackendStandIn backend;
    private BleControllerStandIn slave;
    private BleControllerStandIn master;

    @Before
    public void setUp() throws Exception {
        backend = Runs.operatorReady();
        backend.addMachine(12, false, "Slave twelve");
        backend.addMachine(13, true, "Master thirteen");
        slave = new BleControllerStandIn("00:11:22:33:44:01", "Slave twelve", BleControllerStandIn.FIRMWARE_8, 34,
                12, 77, 0x05, new byte[]{1, 2, 3, 4});
        master = new BleControllerStandIn("00:11:22:33:44:02", "Master thirteen", BleControllerStandIn.FIRMWARE_10, 37,
                13, 77, 0x06, new byte[]{0x0A, 0, 0, 7});
    }

    /** From the main menu's reset button to the device grid, once the scan has ended. */
    public static MainActivity openDeviceGrid(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BleControllerStandIn.advertise();
        GridView grid = main.findViewById(R.id.devicesGrid);
        // The grid counts as ready only when all three hold at once: it is shown, it has at least
        // one entry, and the no-devices panel is gone.
        Runs.until(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() > 0
                && main.findViewById(R.id.noDevicesFoundPanel).getVisibility() == View.GONE);
        return main;
    }

    public static MainActivity openFromMainMenu(int button) {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(button).performClick();
        return openDeviceGrid(Runs.started(choice, MainActivity.class));
    }

    public static void tap(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.devicesGrid);
        grid.performItemClick(null, position, position);
        // Idling the main looper runs whatever the click queued there, so callers see its result
        // as soon as tap returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void reset(MainActivity main, int position) {
        tap(main, position);
        main.findViewById(R.id.btnReset).performClick();
        Runs.press(Runs.dialog("Reset this device?"), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void resetsASlaveAndAMaster() {
        MainActivity main = openFromMainMenu(R.id.btnReset);
        // The tests use position 0 for the slave and position 1 for the master.
        reset(main, 0);
        Runs.press(Runs.dialog("Reset done"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // The slave gets exactly two writes. The first is the backend's secretCode; the second is
        // the 49-byte packet of type 2 that matches resetPacketV1.
        assertEquals(2, slave.written.size());
        assertEquals(backend.secretCode, BackendStandIn.hex(slave.written.get(0)));
        assertEquals(49, slave.written.get(1).length);
        assertEquals(2, slave.written.get(1)[0]);
        assertEquals("SELFBLUE 2.0", slave.friendlyName);
        // only each indication's configuration descriptor is written, once
        assertEquals("[00002902-0000-1000-8000-00805f9b34fb, 00002902-0000-1000-8000-00805f9b34fb]",
                slave.descriptorsWritten.toString());

        main = openFromMainMenu(R.id.btnReset);
        reset(main, 1);
        Runs.dialog("Reset done");
        // The master's last write is the 70-byte resetMasterPacket. Afterwards no master operation
        // is left in the local database, and the outcome has been posted to the master
        // deviceResponses path.
        assertEquals(70, master.written.get(master.written.size() - 1).length);
        DBManager db = DBManager.getInstance(main);
        assertTrue(db.getAllMasterOperations().isEmpty());
        assertTrue(backend.requests.contains("POST api.vendor.example/merchant/v1/master/operators/deviceResponses"));
    }

    @Test
    public void eachFirmwareGetsItsResetPacket() {
        BleControllerStandIn extended = new BleControllerStandIn("00:11:22:33:44:03", "Slave fourteen",
                BleControllerStandIn.FIRMWARE_10, 37, 14, 77, 0x05, new byte[]{1, 2, 3, 5});
        BleControllerStandIn tritech = new BleControllerStandIn("00:11:22:33:44:04", "th9 fifteen",
                BleControllerStandIn.FIRMWARE_8, 43, 15, 77, 0x05, new byte[]{1, 2, 3, 6});
        // The two extra controllers take grid positions 2 and 3. The first reset dialog is
        // dismissed before the second reset runs.
        reset(openFromMainMenu(R.id.btnReset), 2);
        Runs.press(Runs.dialog("Reset done"), AlertDialog.BUTTON_POSITIVE);
        reset(openFromMainMenu(R.id.btnReset), 3);
        Runs.dialog("Reset done");
        // The FIRMWARE_10 slave gets the 52-byte resetPacketV2, and the one with 43 and th9 in its
        // name gets the 58-byte resetPacketV3; the FIRMWARE_8 slave in setUp gets the 49-byte V1.
        assertEquals(52, extended.written.get(1).length);
        assertEquals(58, tritech.written.get(1).length);
    }

    @Test
    public void aControllerLostBeforeItsAnswerTakesBackToTheList() {
        // The slave drops away before answering, so the reset ends in the connection-lost dialog.
        // The activity must then stay open on the grid instead of finishing.
        slave.goesAway = true;
        MainActivity main = openFromMainMenu(R.id.btnReset);
        reset(main, 0);
        Runs.press(Runs.dialog("The connection to the device was lost"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.findViewById(R.id.devicesGrid) != null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void aScanStartedAgainRunsItsFullTime() {
        slave.goesAway = true;
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(R.id.btnReset).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Runs.started(choice, MainActivity.class)).setup().get();
        BleControllerStandIn.advertise();
        // The activity is built without openDeviceGrid so the test controls the clock: the reset
        // begins two seconds into the first scan, and after four more seconds six have passed
        // since that scan began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        reset(main, 0);
        Runs.press(Runs.dialog("The connection to the device was lost"), AlertDialog.BUTTON_POSITIVE);
        // past the first scan's five seconds, the second one still runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void aBusyControllerIsGreyAndCannotBeTapped() {
        // With serialField set to 0x10,0,0,0, the slave's entry must be disabled and drawn with
        // uniform_gray. A tap must not reach the reset screen, so its button cannot be found.
        slave.serialField = new byte[]{0x10, 0, 0, 0};
        MainActivity main = openFromMainMenu(R.id.btnReset);
        GridView grid = main.findViewById(R.id.devicesGrid);
        assertFalse(grid.getAdapter().isEnabled(0));
        assertEquals(R.drawable.uniform_gray, shadowOf(grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.gridDeviceLayout).getBackground()).getCreatedFromResId());
        tap(main, 0);
        assertEquals(null, main.findViewById(R.id.btnReset));
    }

    @Test
    public void aServerErrorShowsItsDialog() {
        MainActivity main = openFromMainMenu(R.id.btnReset);
        // The outage is set only after the grid has loaded, so the app's earlier requests succeed
        // and only those from the reset on are answered with status 500.
        backend.outageStatus = 500;
        reset(main, 0);
        Runs.dialog("Server error");
        assertEquals(2, DBManager.getInstance(main).getAllOperations().size());
    }
}
