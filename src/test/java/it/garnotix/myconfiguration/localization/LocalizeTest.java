/*
 * Localizes controllers from the Localize entry of the main menu. A controller is tapped in
 * MainActivity's grid, its localize screen opens MapActivity, the GPS fix set in
 * PlayServicesStandIn is waited for on the map, and it is saved. setUp logs an operator in and
 * adds two backend machines with matching BLE controllers under merchant 77: slave 41 on firmware
 * 8 and master 42 on firmware 10. The tests check what reaches the backend, what is left in
 * DBManager's localization table, and the dialogs shown.
 */
package it.garnotix.myconfiguration.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.location.Location;
import android.widget.TextView;

import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.myconfiguration.main.MainActivity;
import it.garnotix.myconfiguration.main.ResetTest;
import it.garnotix.self_db.DBManager;
import it.garnotix.stubs.BackendStandIn;
import it.garnotix.stubs.BleControllerStandIn;
import it.garnotix.stubs.PlayServicesStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The map fragment, its lifecycle helper and LocationServices are shadowed by PlayServicesStandIn,
 * so MapActivity receives the fix stored in PlayServicesStandIn.fix.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {PlayServicesStandIn.ShadowDeferredLifecycleHelper.class,
        PlayServicesStandIn.ShadowSupportMapFragment.class, PlayServicesStandIn.ShadowLocationServices.class})
public class LocalizeTest {
    // Returned by Runs.operatorReady; the tests read each machine's located flag and longitude
    // from it.
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // 77 is the merchant id the logged-in operator gets, so these controllers belong to the
        // operator's merchant.
        backend = Runs.operatorReady();
        backend.addMachine(41, false, "Slave forty-one");
        backend.addMachine(42, true, "Master forty-two");
        new BleControllerStandIn("00:11:22:33:77:01", "Slave forty-one", BleControllerStandIn.FIRMWARE_8, 34,
                41, 77, 0x05, new byte[]{1, 2, 3, 4});
        new BleControllerStandIn("00:11:22:33:77:02", "Master forty-two", BleControllerStandIn.FIRMWARE_10, 37,
                42, 77, 0x05, new byte[]{0x0A, 0, 0, 42});
        // The fix handed to the map. Its latitude, 45.07, is the text localize waits for, and
        // updated is emptied so each test sees only what it left there itself.
        PlayServicesStandIn.fix = new Location("gps");
        PlayServicesStandIn.fix.setLatitude(45.07);
        PlayServicesStandIn.fix.setLongitude(7.68);
        PlayServicesStandIn.fix.setAccuracy(5f);
        PlayServicesStandIn.updated.clear();
    }

    /** Taps the controller, asks to localize it, and saves the fix that the map shows. */
    private ActivityController<MapActivity> localize(MainActivity main, int position) {
        ResetTest.tap(main, position);
        TextView alreadyLocalized = main.findViewById(R.id.fragment_localize_already_localized);
        // The already-localized text is filled only after the controller has been looked up, so
        // the locate button is not pressed before then.
        Runs.until(() -> alreadyLocalized.getText().length() > 0);
        main.findViewById(R.id.fragment_localize_btn_locate).performClick();
        // Robolectric does not start activities by itself, so MapActivity is built from the intent
        // that MainActivity started.
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, Runs.started(main, MapActivity.class)).setup();
        TextView latitude = map.get().findViewById(R.id.activity_map_latitude);
        Runs.until(() -> "45.07".equals(latitude.getText().toString()));
        map.get().findViewById(R.id.activity_map_btn_save).performClick();
        return map;
    }

    @Test
    public void localizesASlaveAndAMaster() {
        // Grid position 0 is the slave, machine 41, as the backend checks below confirm.
        ActivityController<MapActivity> map = localize(ResetTest.openFromMainMenu(R.id.btnLocalize), 0);
        Runs.press(Runs.dialog("Coordinates saved"), AlertDialog.BUTTON_POSITIVE);
        // Once the map activity is destroyed, updated must be empty.
        map.pause().stop().destroy();
        assertTrue(PlayServicesStandIn.updated.isEmpty());
        assertTrue(backend.machines.get(41).located);
        assertEquals(7.68, backend.machines.get(41).longitude, 0);

        MainActivity main = ResetTest.openFromMainMenu(R.id.btnLocalize);
        localize(main, 1);
        Runs.dialog("Coordinates saved");
        assertTrue(backend.machines.get(42).located);
        // Both saves reached the backend, so the local localization table stays empty.
        assertTrue(DBManager.getInstance(main).getAllLocalizations().isEmpty());
    }

    @Test
    public void anUnknownMachineIsNotFound() {
        // With machine 41 gone from the backend, tapping its controller ends in the not-found
        // dialog before any map opens.
        backend.machines.remove(41);
        MainActivity main = ResetTest.openFromMainMenu(R.id.btnLocalize);
        ResetTest.tap(main, 0);
        Runs.dialog("Machine not found");
    }

    @Test
    public void severalMachinesGetTheBatchMessage() {
        MainActivity main = ResetTest.openFromMainMenu(R.id.btnLocalize);
        // left by an earlier save that could not reach the server
        DBManager.getInstance(main).insertLocalization(77, 99, 1, 2);
        // The new save of machine 41 succeeds, so the batch dialog lists only machine 99, from the
        // earlier row.
        localize(main, 0);
        Runs.dialog("The following machines were not updated:\n99\n");
    }
}
