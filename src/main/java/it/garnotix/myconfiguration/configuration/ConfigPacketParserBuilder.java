/*
 * Builds a ConfigPacketParser, turning any construction exception, such as a null or wrong-length
 * packet, into a null return.
 */
package it.garnotix.myconfiguration.configuration;

public class ConfigPacketParserBuilder {
    private String configPacket;

    public ConfigPacketParserBuilder(String configPacket) {
        this.configPacket = configPacket;
    }

    public ConfigPacketParser build() {
        try {
            return new ConfigPacketParser(configPacket);
        } catch (Exception e) {
            return null;
        }
    }
}
