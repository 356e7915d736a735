package it.garnotix.myconfiguration.nfc;

import it.garnotix.myconfiguration.util.Utils;

import java.nio.ByteBuffer;

/**
 * This class handles bodies for commands to NTAG 213.
 *
 * --------------------------
 * Pages used:
 * --------------------------
 * 02h: lock bytes
 * 04h: merchant id (4byte)
 * 07h: machine id (4byte)
 * 29h: configuration page 0
 * 2Ah: configuration page 1
 * 2Bh: PASSWORD (4byte)
 * 2Ch: PACK used during Authentication - first 2 byte of 2Ch page
 */
class NTAG_213_ADPU_Body {

    /**
     * Start and end page are both 4, so FAST_READ returns exactly one page, the 4 bytes fastRead
     * requires.
     */
    static byte[] readMerchantIdBody() {
        return new byte[] {
                4,
                4
        };
    }

    static byte[] readMachineIdBody() {
        return new byte[] {
                7,
                7
        };
    }

    /**
     * One address byte plus 4 big-endian data bytes. For example, 258 gives 04 00 00 01 02.
     */
    static byte[] writeMerchantIdBody(int merchantId) {
        return Utils.concatenate(
                new byte[] {
                        4
                },
                ByteBuffer.allocate(4)
                        .putInt(merchantId)
                        .array()
        );
    }

    static byte[] writeMachineIdBody(int machineId) {
        return Utils.concatenate(
                new byte[] {
                        7
                },
                ByteBuffer.allocate(4)
                        .putInt(machineId)
                        .array()
        );
    }

    /**
     * Pages below 7, including the merchant id on page 4, stay outside password protection.
     */
    static byte[] writePage0x29Body() {

        return new byte[] {
                41, // page address
                0x04,
                0x00,
                0x00,
                0x07 // first page that requires the password (machine id page)
        };
    }

    /**
     * 0x80 exceeds the byte range and needs the cast, which stores it as -128.
     */
    static byte[] writePage0x2ABody() {

        return new byte[] {
                42, // page address
                (byte) 0x80,
                0x00,
                0x00,
                0x00
        };
    }

    /**
     * password must be 4 bytes to make the 5-byte write frame. The length is not checked here.
     */
    static byte[] writePage0x2BBody(byte[] password) {
        return Utils.concatenate(
                new byte[] {
                        43
                },
                password
        );
    }

    /**
     * 1 address byte, then the 2-byte PACK, then 2 zero bytes, 5 bytes in all. pack must be
     * exactly 2 bytes.
     */
    static byte[] writePage0x2CBody(byte[] pack) {
        return Utils.concatenate(
                Utils.concatenate(
                        new byte[] {
                                44
                        },
                        pack
                ),
                new byte[]{
                        0,
                        0
                }
        );
    }

    static byte[] lockPagesBody() {
        return new byte[] {
                2, // page address
                0,
                0,
                16, // lock bytes
                0
        };
    }

    /**
     * The authentication body is the password itself, 4 bytes.
     */
    static byte[] authenticateBody(byte[] password) {
        return password;
    }
}
