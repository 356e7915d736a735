package it.garnotix.myconfiguration.configuration;

import java.util.List;

/**
 * Wrapper for the slave response, with the same field name as the master wrapper but holding slave
 * DTOs.
 */
class PendingSlaveConfigurationList {

    private List<PendingSlaveConfigurationDTO> pendingMachineConfigurations;

    List<PendingSlaveConfigurationDTO> getPendingMachineConfigurations() {
        return pendingMachineConfigurations;
    }
}
