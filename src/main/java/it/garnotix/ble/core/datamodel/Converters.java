/*
 * Converts byte arrays to uppercase hex text and to a big-endian int.
 */
package it.garnotix.ble.core.datamodel;

public class Converters {

    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            // Masking with 0xFF first keeps negative bytes from producing a negative index: byte
            // -1 gives "FF".
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Reads only the first four bytes, most significant first; an array shorter than four throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] bytes) {
        return (bytes[3] & 0xFF) |
                (bytes[2] & 0xFF) << 8 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[0] & 0xFF) << 24;
    }
}
