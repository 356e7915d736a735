/*
 * Checks the price list load on a master. The packets written must follow the backend's list order
 * with the empty list left out, and no master operation may stay in the local database. A list
 * naming another machine must end in the failure dialog.
 */
package it.garnotix.myconfiguration.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.self_db.DBManager;
import it.garnotix.stubs.BackendStandIn;
import it.garnotix.stubs.BleControllerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PriceListTest {
    private BackendStandIn backend;
    private BackendStandIn.Machine machine;
    private BleControllerStandIn master;

    @Before
    public void setUp() throws Exception {
        backend = Runs.operatorReady();
        machine = backend.addMachine(31, true, "Hall master");
        master = new BleControllerStandIn("00:11:22:33:66:01", "Hall master", BleControllerStandIn.FIRMWARE_10, 37,
                31, 77, 0x05, new byte[]{0x0A, 0, 0, 31});
    }

    private MainActivity load() {
        MainActivity main = ConfigureTest.choose(ConfigureTest.openList(R.id.btnPriceLists), 0, R.string.selected_price);
        ResetTest.tap(main, 0);
        return main;
    }

    @Test
    public void loadsThePriceListsInOrder() {
        // The six lists get types 5 to 10. The fourth (cashless 1 P2, type 8) has machine id 0,
        // which the backend turns into an empty string, so the written types skip 8. The 17 is
        // 0x11, the type of the backend's time packet.
        backend.addConfiguredMaster(machine, 31, 31, 31, 0, 31, 31);
        MainActivity main = load();
        Runs.dialog("Price lists loaded");
        int[] types = new int[master.written.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = master.written.get(i)[0];
        }
        assertEquals("[0, 17, 5, 6, 7, 9, 10]", java.util.Arrays.toString(types));
        assertTrue(DBManager.getInstance(main).getAllMasterOperations().isEmpty());
    }

    @Test
    public void aFailedPriceListIsReported() {
        // Only cash P1 (type 5) and cashless 2 P2 (type 10) exist, and the latter names machine 99
        // instead of the master's 31.
        backend.addConfiguredMaster(machine, 31, 0, 0, 0, 0, 99);
        load();
        Runs.dialog("Price lists failed");
    }
}
