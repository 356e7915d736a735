/*
 * Tests Bluetooth characteristic property bits, where each enum constant's ordinal is its bit
 * position.
 */
package it.garnotix.ble.core.datamodel;

public class Common {

    public enum PropertyType
    {
        BROADCAST,
        READ,
        WRITE_NO_RESPONSE,
        WRITE,
        NOTIFY,
        INDICATE,
        SIGNED_WRITE,          // prop bit 6
        EXTENDED_PROPS         // prop bit 7
    }

    public static boolean isSetProperty(PropertyType propertyType, int propertyBitMask)
    {
        // Reordering the enum would change which bit is tested. WRITE has ordinal 3, so mask 0x08
        // gives true.
        return ((propertyBitMask >> propertyType.ordinal()) & 0b00000001) != 0;
    }
}
