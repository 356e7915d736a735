/*
 * Reads fields out of a scan record held as a hex string, two characters per byte, by slicing
 * fixed character offsets and parsing each slice as base 16. The serial field also decides the
 * master flag, the reported serial number and the busy state.
 */
package it.garnotix.ble.core.datamodel;

public class AdvertisementParser {

    /**
     * Covers the highest offset read (the serial field ends at 104), so no getter's substring can
     * go out of range.
     */
    private static final int MINIMUM_SCAN_RECORD_LENGTH = 104;
    private static final int LOCATION_CODE_MASK= 0b00111111;
    private static final int POLICY_MASK= 0b11000000;

    private final String scanRecord;

    public AdvertisementParser (String scanRecord) throws IllegalArgumentException
    {
        // A null record throws NullPointerException here. Non-hex characters only fail later, with
        // NumberFormatException, in a getter.
        if (scanRecord.length() < MINIMUM_SCAN_RECORD_LENGTH)
            throw new IllegalArgumentException("Tentativo di inizializzazione di AdvertisementParser con scanRecord di lunghezza " + scanRecord.length());

        this.scanRecord = scanRecord;
    }

    public int getMachineId() {
        return Integer.parseInt(scanRecord.substring(86, 90), 16);
    }

    public int getLocationCode() {
        return Integer.parseInt(scanRecord.substring(90, 92), 16) & LOCATION_CODE_MASK;
    }

    public int getPolicy() {
        // Shares byte 90–92 with the location code. For "C5" (197), the location is 197 & 0x3F = 5
        // and the policy is 197 & 0xC0 = 192, left unshifted.
        return Integer.parseInt(scanRecord.substring(90, 92), 16) & POLICY_MASK;
    }

    public int getMerchantId() {
        return Integer.parseInt(scanRecord.substring(92, 96), 16);
    }

    public String getSerialNumber() {
        // A master serial field such as "0A123456" yields "123456".
        if (isMasterDevice())
            return getSerialField().substring(2);
        else
            return getSerialField();
    }

    public boolean isMasterDevice() {
        return getSerialField().toLowerCase().startsWith("0a");
    }

    public boolean isBusy() {
        String serialField = getSerialField().toLowerCase();

        // Matched after lowercasing, so "0A000000" also counts as busy.
        switch (serialField)
        {
            case "0a000000":
            case "10000000":
                return true;

            default:
                return false;
        }
    }

    public String getSerialField() {
        return scanRecord.substring(96, 104);
    }
}
