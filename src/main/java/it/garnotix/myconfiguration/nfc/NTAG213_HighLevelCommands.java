/*
 * Builds each tag operation from a body of NTAG_213_ADPU_Body and the checked senders of
 * NTAG213_MidLevelCommands. Every method throws when the tag's reply is wrong, so callers treat
 * any exception as a failed step.
 */
package it.garnotix.myconfiguration.nfc;

import android.nfc.tech.NfcA;

import it.garnotix.ble.core.datamodel.Converters;

class NTAG213_HighLevelCommands {

    /**
     * The expected response passed here is the PACK, which is compared byte for byte with the
     * tag's reply to the password.
     */
    static void authenticate(NfcA nfcA, byte[] password, byte[] expectedResponse) throws Exception {
         NTAG213_MidLevelCommands.authenticate(
                 nfcA,
                 NTAG_213_ADPU_Body.authenticateBody(password),
                 expectedResponse
         );
    }

    static int readMerchantId(NfcA nfcA) throws Exception {
        // Fast-reads page 4 alone, which yields 4 bytes, and turns them into an int using the byte
        // order defined by Converters.
        return Converters.byteArrayToInt(
                NTAG213_MidLevelCommands.fastRead(
                        nfcA, NTAG_213_ADPU_Body.readMerchantIdBody()
                )
        );
    }

    /**
     * Writes four pages in order: configuration pages 0x29 and 0x2A, then the password in 0x2B,
     * then the PACK in 0x2C. If one write throws, the pages already written stay changed.
     */
    static void setPassword(NfcA nfcA, byte[] password, byte[] pack) throws Exception {

        // Config Page 0
        NTAG213_MidLevelCommands.write(nfcA, NTAG_213_ADPU_Body.writePage0x29Body());

        // Config Page 1
        NTAG213_MidLevelCommands.write(nfcA, NTAG_213_ADPU_Body.writePage0x2ABody());

        // Password
        NTAG213_MidLevelCommands.write(nfcA, NTAG_213_ADPU_Body.writePage0x2BBody(password));

        // Pack
        NTAG213_MidLevelCommands.write(nfcA, NTAG_213_ADPU_Body.writePage0x2CBody(pack));
    }

    static void lockPages(NfcA nfcA) throws Exception {
        // Writes page 2, the page that holds the lock bytes.
        NTAG213_MidLevelCommands.write(nfcA, NTAG_213_ADPU_Body.lockPagesBody());
    }

    static void writeMerchantId(NfcA nfcA, int merchantId) throws Exception {
        // The body puts the id in page 4 big-endian through ByteBuffer, so 258 is written as 00 00
        // 01 02.
        NTAG213_MidLevelCommands.write(nfcA, NTAG_213_ADPU_Body.writeMerchantIdBody(merchantId));
    }

    static void writeMachineId(NfcA nfcA, int machineId) throws Exception {
        // Same layout as the merchant id, but written to page 7.
        NTAG213_MidLevelCommands.write(nfcA, NTAG_213_ADPU_Body.writeMachineIdBody(machineId));
    }
}
