/*
 * Fields shared by master and slave configurations, letting ConfigListActivity list, filter and
 * store both kinds uniformly.
 */
package it.garnotix.myconfiguration.configuration;

public interface PendingConfigurationDTO {
    long getMachineId();
    long getMerchantId();
    long getConfigurationId();
    int getPolicyMask();
    String getFriendlyName();
    String getSerialNumber();
    String getLocality();
    String getCity();
    long getLocationCode();
    String getAddress();

}
