package it.garnotix.myconfiguration.configuration;

import java.util.List;

/**
 * Used to parse the query to the server to retrieve the configurations not yet transmitted to a set of machines
 */

class PendingConfigurationList {

    private List<PendingConfigurationDTO> pendingMachineConfigurations;

    /**
     * The mapper needs this no-argument constructor to create the object before filling the list
     * from the reply.
     */
    PendingConfigurationList() {}

    List<PendingConfigurationDTO> getPendingMachineConfigurations() {
        return pendingMachineConfigurations;
    }

    void setPendingMachineConfigurations(List<PendingConfigurationDTO> pendingMachineConfigurations) {
        this.pendingMachineConfigurations = pendingMachineConfigurations;
    }
}
