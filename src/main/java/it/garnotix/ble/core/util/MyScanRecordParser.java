package it.garnotix.ble.core.util;

/**
 * Parse broadcast packets
 *
 */
public class MyScanRecordParser {

    private String record;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    /**
     * Construct a {@link MyScanRecordParser} object.
     *
     * @param input : the advertising data as a string
     */
    public MyScanRecordParser(String input) {
        record = input;
    }

    /**
     * Return the merchantID of the broadcast packet
     */
    public String getMerchantId() {
        return record.substring(34,37);
    }

    /**
     * Return the locationCode of the broadcast packet
     */

    public String getLocationCode() {
        return record.substring(31,33);
    }

    /**
     * Return the machineID of the broadcast packet
     */

    public String getMachineId() {
        return record.substring(27,31);
    }

    /**
     * Return the serial number of the broadcast packet
     */
    public String getSerialNumber() {
        return record.substring(37,45);
    }
}
