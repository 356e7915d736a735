/*
 * Checks a response packet held as a hex string against the length expected for the device's
 * firmware type.
 */
package it.garnotix.ble.core.util;

import it.garnotix.ble.core.datamodel.Device;

public class ResponsePacketUtil {

    /**
     * Lengths count hex characters, two per byte: 68 for the base packet, 74 for extended and 86
     * for Tritech.
     */
    private static final int RESPONSE_PACKET_LENGTH = 34 * 2;
    private static final int EXTENDED_RESPONSE_PACKET_LENGTH = RESPONSE_PACKET_LENGTH + 3 * 2;
    private static final int TRITECH_RESPONSE_PACKET_LENGTH = RESPONSE_PACKET_LENGTH + 9 * 2;

    public static boolean packetLengthIsCorrect(String packet, Device device) {
        // The extended-packet check runs first, so a device that reports both firmware flags is
        // held to 74.
        if (device.hasFirmwareWith63bytesPacket()) {
            return EXTENDED_RESPONSE_PACKET_LENGTH == packet.length();
        } else if(device.hasFirmwareForTritech()) {
            return TRITECH_RESPONSE_PACKET_LENGTH == packet.length();
        } else {
            return RESPONSE_PACKET_LENGTH == packet.length();
        }
    }
}
