/*
 * Reads one value from a hex-encoded configuration packet string. The constructor accepts only
 * three packet lengths, and the reader picks a two-character field offset based on which length
 * the packet has. getPolicyMask turns that byte into a value from 0 to 3.
 */
package it.garnotix.myconfiguration.configuration;

public class ConfigPacketParser {

    /**
     * Lengths are counted in characters of the string, two characters per byte.
     */
    private final static int CONFIG_PACKET_LENGTH = 98;
    private final static int EXTENDED_CONFIG_PACKET_LENGTH = 104;
    private final static int MASTER_CONFIG_PACKET_LENGTH = 140;
    private String configurationPacket;

    /**
     * Rejects null and every length other than the three accepted ones, so the reader never meets
     * a packet too short for its substring.
     */
    ConfigPacketParser(String configurationPacket) throws IllegalArgumentException {
        if (configurationPacket == null) {
            throw new IllegalArgumentException("Pacchetto nullo");
        }
        int length = configurationPacket.length();
        if (length != CONFIG_PACKET_LENGTH && length != EXTENDED_CONFIG_PACKET_LENGTH && length != MASTER_CONFIG_PACKET_LENGTH) {
            throw new IllegalArgumentException("Pacchetto di lunghezza non valida: " + configurationPacket.length());
        }

        this.configurationPacket = configurationPacket;
    }

    /**
     * Reads one byte from a fixed position: characters 50–51 for the two shorter lengths and 46–47
     * for the longest. Non-hex characters there make parseInt throw NumberFormatException.
     */
    private int readFieldLocationCode() {
        int length = configurationPacket.length();
        if (length == CONFIG_PACKET_LENGTH || length == EXTENDED_CONFIG_PACKET_LENGTH) {
            return Integer.parseInt(configurationPacket.substring(50, 52), 16);
        } else if (length == MASTER_CONFIG_PACKET_LENGTH) {
            return Integer.parseInt(configurationPacket.substring(46, 48), 16);
        } else {
            // The constructor only lets the three lengths above through, so this branch is never
            // reached.
            return 0;
        }
    }

    /**
     * Integer division by 64 keeps the top two bits of the byte. For example, the characters "C3"
     * parse to 195, and 195 / 64 gives 3.
     */
    public int getPolicyMask() {
        return readFieldLocationCode() / 64;
    }
}
