package it.garnotix.myconfiguration.nfc;

import android.nfc.tech.NfcA;

import it.garnotix.myconfiguration.util.Utils;

/**
 * Raw NTAG 21x commands: each one prepends its command code to the given body
 * and sends it to the tag.
 */
class NTAG213_LowLevelCommands {

    /**
     * As compile-time constants, 27 and 58 narrow to byte implicitly. 162 is outside the byte
     * range and needs the explicit cast below, which gives -94 (0xA2).
     */
    private static final int PASSWORD_AUTHENTICATE_COMMAND_CODE = 27; // 0x1B
    private static final int WRITE_COMMAND_CODE = 162; // 0xA2
    private static final int FAST_READ_COMMAND_CODE = 58; // 0x3A

    /**
     * Sends the password authentication command (1Bh).
     * @param body the four bytes password
     * @return response
     * @throws Exception throws IOException if data transceive fails,
     * and allows any exception caused by an invalid argument (if any)
     */
    static byte[] authenticate(NfcA nfcA, byte[] body) throws Exception {

        // The frame is the code followed by the body. A 4-byte password gives a 5-byte frame.
        byte[] command = Utils.concatenate(
                new byte[] {PASSWORD_AUTHENTICATE_COMMAND_CODE},
                body
        );
        // Rethrows unchanged, so the caller sees the original exception, for example a lost tag.
        try {
            return nfcA.transceive(command);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends the fast read command (3Ah).
     * @param body a byte representing first page to read, then another byte representing last page to read.
     * @return response
     * @throws Exception throws IOException if data transceive fails,
     * and allows any exception caused by an invalid argument (if any)
     */
    static byte[] fastRead(NfcA nfcA, byte[] body) throws Exception {

        // For pages 4 to 4 the frame is 3A 04 04, and the tag answers 4 bytes per page read.
        byte[] command = Utils.concatenate(
                new byte[] {FAST_READ_COMMAND_CODE},
                body
        );
        try {
            return nfcA.transceive(command);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends the write command (A2h).
     * @param body a byte to represent target page, then 4 bytes to write
     * @return response
     * @throws Exception throws IOException if data transceive fails,
     * and allows any exception caused by an invalid argument (if any)
     */
    static byte[] write(NfcA nfcA, byte[] body) throws Exception {

        // Frame: A2, the page address, then 4 data bytes, 6 bytes in all.
        byte[] command = Utils.concatenate(
                new byte[] {(byte) WRITE_COMMAND_CODE},
                body
        );
        try {
            // nfcA must already be connected. transceive blocks until the tag answers or times
            // out.
            return nfcA.transceive(command);
        } catch (Exception e) {
            throw e;
        }
    }
}
