/*
 * Tests configuring controllers that have pending configurations. The Config button of
 * ChoiceActivity opens ConfigListActivity; a row leads to SelectedConfigurationActivity and, once
 * confirmed, to MainActivity's device grid, where tapping a controller writes the configuration
 * over BLE. BackendStandIn holds the machines and pending configurations, and BleControllerStandIn
 * records each write and the name and ids the controller ends up with. openList, openListScreen
 * and choose are static and package-private. setUp logs the operator in with Bluetooth ready
 * through Runs.operatorReady.
 */
package it.garnotix.myconfiguration.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import it.garnotix.myconfiguration.ChoiceActivity;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.myconfiguration.configuration.ConfigListActivity;
import it.garnotix.myconfiguration.configuration.SelectedConfigurationActivity;
import it.garnotix.myconfiguration.login.LoginActivity;
import it.garnotix.stubs.BackendStandIn;
import it.garnotix.stubs.BleControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConfigureTest {
    /**
     * Returned by Runs.operatorReady; tests add machines and pending configurations to it, or
     * change its token.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = Runs.operatorReady();
    }

    /**
     * Waits until loading has finished, either with the empty panel showing or with at least one
     * row. A test that expects a dialog instead uses openListScreen, since this wait would
     * otherwise fail after 15 s.
     */
    static ConfigListActivity openList(int button) {
        ConfigListActivity list = openListScreen(button);
        Runs.until(() -> list.findViewById(R.id.noPendingConfigurationPanel).getVisibility() == View.VISIBLE
                || ((ListView) list.findViewById(R.id.listViewCustom)).getCount() > 0);
        return list;
    }

    /**
     * Clicks the given button on a new ChoiceActivity and builds the list from the intent that the
     * click started.
     */
    static ConfigListActivity openListScreen(int button) {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        choice.findViewById(button).performClick();
        return Robolectric.buildActivity(ConfigListActivity.class, Runs.started(choice, ConfigListActivity.class)).setup().get();
    }

    /** Taps the row, confirms the selected configuration, and opens the device grid. */
    static MainActivity choose(ConfigListActivity list, int row) {
        return choose(list, row, R.string.selected_configuration);
    }

    /**
     * confirmation is the string id of the dialog that the configure button raises.
     * performItemClick with a null view passes row as both the position and the id.
     */
    static MainActivity choose(ConfigListActivity list, int row, int confirmation) {
        ListView rows = list.findViewById(R.id.listViewCustom);
        rows.performItemClick(null, row, row);
        SelectedConfigurationActivity selected = Robolectric.buildActivity(SelectedConfigurationActivity.class,
                Runs.started(list, SelectedConfigurationActivity.class)).setup().get();
        selected.findViewById(R.id.ccd_configure).performClick();
        Runs.press(Runs.dialog(selected.getString(confirmation)), AlertDialog.BUTTON_POSITIVE);
        // The intent that the confirmation started is handed to ResetTest.openDeviceGrid, which
        // opens the grid of controllers.
        Intent main = Runs.started(selected, MainActivity.class);
        return ResetTest.openDeviceGrid(main);
    }

    @Test
    public void configuresASlaveAndAMaster() {
        BackendStandIn.Machine slaveMachine = backend.addMachine(21, false, "old name");
        BackendStandIn.Machine masterMachine = backend.addMachine(22, true, "old master");
        backend.addPendingConfiguration(slaveMachine, "Corridor", 0x45, "Turin");
        backend.addPendingConfiguration(masterMachine, "Hall master", 0x46, "Milan");
        BleControllerStandIn slave = new BleControllerStandIn("00:11:22:33:55:01", "SELFBLUE 2.0",
                BleControllerStandIn.FIRMWARE_8, 34, 0, 0, 0, new byte[]{1, 2, 3, 4});
        BleControllerStandIn master = new BleControllerStandIn("00:11:22:33:55:02", "SELFBLUE 2.0",
                BleControllerStandIn.FIRMWARE_10, 37, 0, 0, 0, new byte[]{0x0A, 0, 0, 9});

        MainActivity main = choose(openList(R.id.btnConfig), 0);
        ResetTest.tap(main, 0);
        Runs.press(Runs.dialog("Configuration done"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Corridor", slave.friendlyName);
        assertEquals(21, slave.machineId);
        // The firmware 8 slave's second write is 49 bytes, against 52 for the firmware 10 slave in
        // anExtendedFirmwareGetsTheV2Packet.
        assertEquals(49, slave.written.get(1).length);

        main = choose(openList(R.id.btnConfig), 0);
        ResetTest.tap(main, 0);
        Runs.dialog("Configuration done");
        assertEquals("Hall master", master.friendlyName);
        // The master's second write begins with 0x11, and its third is 70 bytes long.
        assertEquals(0x11, master.written.get(1)[0]);
        assertEquals(70, master.written.get(2).length);
        assertTrue(backend.pendingConfigurations.isEmpty());
    }

    @Test
    public void anExtendedFirmwareGetsTheV2Packet() {
        backend.addPendingConfiguration(backend.addMachine(23, false, "old"), "Gym", 0x05, "Turin");
        BleControllerStandIn slave = new BleControllerStandIn("00:11:22:33:55:03", "SELFBLUE 2.0",
                BleControllerStandIn.FIRMWARE_10, 37, 0, 0, 0, new byte[]{1, 2, 3, 4});
        ResetTest.tap(choose(openList(R.id.btnConfig), 0), 0);
        Runs.dialog("Configuration done");
        assertEquals(52, slave.written.get(1).length);
    }

    @Test
    public void theFiltersNarrowTheList() {
        backend.addPendingConfiguration(backend.addMachine(24, false, "a"), "One", 0x05, "Turin");
        backend.addPendingConfiguration(backend.addMachine(25, false, "b"), "Two", 0x05, "Milan");
        backend.addPendingConfiguration(backend.addMachine(26, true, "c"), "Three", 0x05, "Turin");
        ConfigListActivity list = openList(R.id.btnConfig);
        ListView rows = list.findViewById(R.id.listViewCustom);
        assertEquals(3, rows.getCount());
        Spinner cities = list.findViewById(R.id.spinnerCity);
        // Spinner position 1 keeps the two Turin rows out of three. Idling the looper lets the
        // selection listener filter the list before the count is read.
        cities.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getCount());
        assertEquals("Turin", ((it.garnotix.myconfiguration.configuration.PendingConfigurationDTO) rows.getItemAtPosition(1)).getCity());
    }

    @Test
    public void anEmptyListShowsItsPanel() {
        ConfigListActivity list = openList(R.id.btnConfig);
        assertEquals(View.VISIBLE, list.findViewById(R.id.noPendingConfigurationPanel).getVisibility());
    }

    @Test
    public void aRejectedTokenOffersLogin() {
        // The backend now rejects the token saved at login, so the list shows the expiry dialog
        // instead of loading, and pressing OK starts LoginActivity.
        backend.token = "expired";
        ConfigListActivity list = openListScreen(R.id.btnConfig);
        Runs.press(Runs.dialog("Your session has expired: please log in again"), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(Runs.started(list, LoginActivity.class));
    }
}
