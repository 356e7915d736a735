/*
 * Holds one pending configuration for a master machine: identifiers, location and display data,
 * and the hex master configuration plus P1 and P2 strings for the cash, cashless1 and cashless2
 * lists. The shared identifier, location and display getters implement PendingConfigurationDTO, so
 * master and slave entries can be handled through one type. The policy mask is not stored. It is
 * derived on every call by parsing the hex master configuration.
 */
package it.garnotix.myconfiguration.configuration;

/**
 * No constructor or setters are declared, so every field keeps its Java default unless something
 * fills it from outside, such as by reflection.
 */
public class PendingMasterConfigurationDTO implements PendingConfigurationDTO {

    private long configurationId;

    private long merchantId;

    private long machineId;

    /**
     * Only this string feeds getPolicyMask. The P1 and P2 list strings below are simply returned
     * by their getters.
     */
    private String hexMasterConfiguration;

    private String cashListConfigurationP1;

    private String cashListConfigurationP2;

    private String cashless1ListConfigurationP1;

    private String cashless1ListConfigurationP2;

    private String cashless2ListConfigurationP1;

    private String cashless2ListConfigurationP2;

    private long locationCode;

    private String locality;

    private String friendlyName;

    private String serialNumber;

    private String city;

    private String address;

    public String getHexMasterConfiguration() {
        return hexMasterConfiguration;
    }

    public String getCashListConfigurationP1() {
        return cashListConfigurationP1;
    }

    public String getCashListConfigurationP2() {
        return cashListConfigurationP2;
    }

    public String getCashless1ListConfigurationP1() {
        return cashless1ListConfigurationP1;
    }

    public String getCashless1ListConfigurationP2() {
        return cashless1ListConfigurationP2;
    }

    public String getCashless2ListConfigurationP1() {
        return cashless2ListConfigurationP1;
    }

    public String getCashless2ListConfigurationP2() {
        return cashless2ListConfigurationP2;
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
     * Builds a new parser from the hex master configuration on every call, so repeated calls
     * repeat the parse. When the builder returns null the result is 0, which callers cannot tell
     * apart from a parsed mask of 0.
     */
    @Override
    public int getPolicyMask() {
        ConfigPacketParser configPacketParser = new ConfigPacketParserBuilder(getHexMasterConfiguration()).build();
        if (configPacketParser != null) {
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
    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
