/*
 * Reports the device's NFC state: with no adapter there is no hardware, otherwise the adapter's
 * enabled flag selects ENABLED or DISABLED.
 */
package it.garnotix.myconfiguration.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

public class NfcUtils {

    public static NfcPeripheralStatus getNfcStatus(Context context) {
        NfcPeripheralStatus status;
        // getDefaultAdapter returns null when the device has no NFC hardware, which maps to
        // NOT_PRESENT.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null)
            status = NfcPeripheralStatus.NOT_PRESENT;
        else if (nfcAdapter.isEnabled())
            status = NfcPeripheralStatus.ENABLED;
        else
            status = NfcPeripheralStatus.DISABLED;
        return status;
    }
}
