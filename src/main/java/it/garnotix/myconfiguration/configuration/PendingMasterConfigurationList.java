package it.garnotix.myconfiguration.configuration;

import java.util.List;

/**
 * Wrapper named by the master request's type token; its single list stays null unless something
 * fills the field.
 */
class PendingMasterConfigurationList {

    private List<PendingMasterConfigurationDTO> pendingMachineConfigurations;

    List<PendingMasterConfigurationDTO> getPendingMachineConfigurations() {
        return pendingMachineConfigurations;
    }

}
