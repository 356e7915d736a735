/*
 * Wraps each low-level NTAG command with checks on its reply. Every failure is logged and rethrown
 * or turned into a RuntimeException, so a normal return always means the tag answered as expected.
 */
package it.garnotix.myconfiguration.nfc;

import android.nfc.tech.NfcA;
import android.util.Log;

import java.util.Arrays;

class NTAG213_MidLevelCommands {

    /**
     * Shortened tag name used for every log line of this class.
     */
    private static final String LOG_TAG = "NTAG213_MidLevCmds";

    // ACK (0Ah)
    private static final byte[] WRITE_ACK_SUCCESS = new byte[] {    10    };

    /**
     * The reply must match expectedResponse byte for byte; a null expectedResponse throws
     * NullPointerException at the length check.
     */
    static void authenticate(NfcA nfcA, byte[] body, byte[] expectedResponse) throws Exception {

        byte[] response;
        try {
            response = NTAG213_LowLevelCommands.authenticate(nfcA, body);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore: autenticazione fallita con eccezione" + e.getMessage());
            // The original exception is rethrown after logging, so callers still receive the
            // transceive error.
            throw e;
        }

        if (response == null) {
            Log.e(LOG_TAG, "Errore: autenticazione fallita con response nulla");
            // The RuntimeException carries no message, so the log line is the only place that
            // records why the step failed.
            throw new RuntimeException();
        }
        // Checking the length first lets the log tell a wrong-sized reply apart from wrong bytes.
        if (response.length != expectedResponse.length) {
            Log.e(LOG_TAG, "Errore: autenticazione fallita con response di lunghezza " + response.length);
            throw new RuntimeException();
        }
        if (!Arrays.equals(response, expectedResponse)) {
            Log.e(LOG_TAG, "Errore: autenticazione fallita con ACK errato: " + Arrays.toString(response));
            throw new RuntimeException();
        }
    }

    /**
     * Accepts only a reply of exactly 4 bytes, which matches a fast read of a single page such as
     * the body 4,4.
     */
    static byte[] fastRead(NfcA nfcA, byte[] body) throws Exception {

        byte[] response;
        try {
            response = NTAG213_LowLevelCommands.fastRead(nfcA, body);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore: lettura fallita con eccezione" + e.getMessage());
            throw e;
        }

        if (response == null) {
            Log.e(LOG_TAG, "Errore: autenticazione fallita con response nulla");
            throw new RuntimeException();
        }
        if (response.length != 4) {
            Log.e(LOG_TAG, "Errore: autenticazione fallita con response di lunghezza " + response.length);
            throw new RuntimeException();
        }

        return response;
    }

    static void write(NfcA nfcA, byte[] body) throws Exception {

        byte[] response;
        try {
            // A write is accepted only if the reply is the single byte 0x0A.
            response = NTAG213_LowLevelCommands.write(nfcA, body);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore: scrittura fallita con eccezione: " + e.getMessage());
            throw e;
        }

        if (response == null) {
            Log.e(LOG_TAG, "Errore: scrittura fallita con response nulla");
            throw new RuntimeException();
        }
        if (response.length != WRITE_ACK_SUCCESS.length) {
            Log.e(LOG_TAG, "Errore: scrittura fallita con response di lunghezza " + response.length);
            throw new RuntimeException();
        }
        // A one-byte reply other than 0x0A passes the length check but fails here.
        if (!Arrays.equals(response, WRITE_ACK_SUCCESS)) {
            Log.e(LOG_TAG, "Errore: scrittura fallita con ACK errato: " + Arrays.toString(response));
            throw new RuntimeException();
        }
    }
}
