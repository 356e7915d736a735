/*
 * Runs NFC tag configuration end to end under Robolectric. A test may preload pages of its tag;
 * configureTag then goes from the sidebar to the device grid, taps the first entry, waits for
 * reader mode and presents the tag. The test checks the dialog, the tag's pages and the backend
 * machine's nfc flag. The expected numbers come from setUp (merchant 77, machine 51) and from the
 * backend's default nfcKey 1,2,3,4 and nfcAck 5,6.
 */
package it.garnotix.myconfiguration.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import androidx.recyclerview.widget.RecyclerView;

import it.garnotix.myconfiguration.ChoiceActivity;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.Runs;
import it.garnotix.stubs.BackendStandIn;
import it.garnotix.stubs.BleControllerStandIn;
import it.garnotix.stubs.NfcTagStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = NfcTagStandIn.ShadowNfcA.class)
public class NfcTagTest {
    private BackendStandIn backend;
    private NfcAdapter nfc;
    /**
     * JUnit makes a new test instance for each test method, so pages set by one test never reach
     * another.
     */
    private final NfcTagStandIn tag = new NfcTagStandIn();

    @Before
    public void setUp() throws Exception {
        backend = Runs.operatorReady();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(nfc).setEnabled(true);
        backend.addMachine(51, false, "nfc51");
        new BleControllerStandIn("00:11:22:33:88:01", "nfc51", BleControllerStandIn.FIRMWARE_8, 34,
                51, 77, 0x05, new byte[]{1, 2, 3, 4});
    }

    /** From the sidebar to the scan dialog, then the tag comes near. */
    private void configureTag() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        RecyclerView sidebar = choice.findViewById(R.id.activity_choice_recycler_view);
        sidebar.findViewHolderForAdapterPosition(4).itemView.performClick();
        MainActivity main = ResetTest.openDeviceGrid(Runs.started(choice, MainActivity.class));
        ResetTest.tap(main, 0);
        // Waits until the app has switched reader mode on, so the discovered tag has a reader
        // callback to reach.
        Runs.until(() -> shadowOf(nfc).isInReaderMode());
        shadowOf(nfc).dispatchTagDiscovered(tag.near(new byte[]{4, 1, 2, 3, 4, 5, 6}));
    }

    @Test
    public void writesABlankTag() {
        configureTag();
        Runs.dialog("NFC tag configured");
        // Page 4 gets merchant 77 and page 7 gets machine 51. Pages 0x2B and 0x2C get the nfcKey
        // and the nfcAck padded with zeros, each read back as one big-endian int.
        assertEquals(77, tag.page(4));
        assertEquals(51, tag.page(7));
        assertEquals(0x01020304, tag.page(0x2B));
        assertEquals(0x05060000, tag.page(0x2C));
        assertEquals(0x10, tag.pages[2][2]);
        assertTrue(backend.machines.get(51).nfc);
        assertFalse(shadowOf(nfc).isInReaderMode());
    }

    @Test
    public void aTagOfAnotherMerchantIsRefused() {
        // Page 4 names merchant 12, not the operator's 77, so the test expects a refusal: page 4
        // stays 12 and machine 51 keeps nfc false.
        tag.pages[4] = new byte[]{0, 0, 0, 12};
        tag.pages[2][2] = 0x10;
        configureTag();
        Runs.dialog("The tag belongs to another merchant");
        assertEquals(12, tag.page(4));
        assertFalse(backend.machines.get(51).nfc);
    }

    @Test
    public void aWrongPasswordIsAWriteError() {
        tag.pages[4] = new byte[]{0, 0, 0, 77};
        tag.pages[0x29][3] = 7;
        // Page 0x2B holds 9,9,9,9 rather than the nfcKey 1,2,3,4, so the write is expected to fail
        // and page 7, where the machine id would go, stays 0.
        tag.pages[0x2B] = new byte[]{9, 9, 9, 9};
        configureTag();
        Runs.dialog("Writing the tag failed. Try again?");
        assertEquals(0, tag.page(7));
    }

    @Test
    public void aTagProtectedWithTheMerchantsPasswordIsWritten() {
        tag.pages[4] = new byte[]{0, 0, 0, 77};
        tag.pages[0x29][3] = 7;
        // Here pages 0x2B and 0x2C hold the nfcKey and the nfcAck, so machine id 51 reaches page
        // 7.
        tag.pages[0x2B] = new byte[]{1, 2, 3, 4};
        tag.pages[0x2C] = new byte[]{5, 6, 0, 0};
        configureTag();
        Runs.dialog("NFC tag configured");
        assertEquals(51, tag.page(7));
    }
}
