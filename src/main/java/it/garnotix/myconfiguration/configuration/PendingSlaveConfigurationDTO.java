/*
 * Holds one pending slave machine configuration: identifiers, location and display data, three hex
 * configuration strings and a cashless value. Like the master DTO it implements
 * PendingConfigurationDTO, but its policy mask is parsed from hexConfigurationV1 only, and V2, V3
 * and cashless are just returned by their getters.
 */
package it.garnotix.myconfiguration.configuration;

public class PendingSlaveConfigurationDTO implements PendingConfigurationDTO {

    private long configurationId;

    private long merchantId;

    private long machineId;

    private String hexConfigurationV1;

    private String hexConfigurationV2;

    private String hexConfigurationV3;

    private String cashless;

    private long locationCode;

    private String locality;

    private String city;

    private String address;

    private String serialNumber;

    private String friendlyName;

    public String getHexConfigurationV1() {
        return hexConfigurationV1;
    }

    public String getHexConfigurationV2() {
        return hexConfigurationV2;
    }

    public String getHexConfigurationV3() {
        return hexConfigurationV3;
    }

    public String getCashless() {
        return cashless;
    }

    /**
     * Joins address and locality with a comma and space, leaving out the city. For example,
     * address "Via Roma 1" and locality "Centro" give "Via Roma 1, Centro".
     */
    public String getString() {
        return getAddress() + ", " + getLocality();
    }

    @Override
    public long getConfigurationId() {
        return configurationId;
    }

    @Override
    public long getLocationCode() {
        return locationCode;
    }

    @Override
    public long getMachineId() {
        return machineId;
    }

    @Override
    public long getMerchantId() {
        return merchantId;
    }

    /**
     * Parses hexConfigurationV1 again on each call. A null parser from the builder gives 0, the
     * same value a parsed mask of 0 would give.
     */
    @Override
    public int getPolicyMask() {
        ConfigPacketParser configPacketParser = new ConfigPacketParserBuilder(getHexConfigurationV1()).build();
        if(configPacketParser != null) {
            return configPacketParser.getPolicyMask();
        } else {
            return 0;
        }
    }

    @Override
    public String getLocality() {
        return locality;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }
}
