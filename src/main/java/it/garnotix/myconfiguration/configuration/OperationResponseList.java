package it.garnotix.myconfiguration.configuration;

import java.util.List;

/**
 * Used to parse the reply from the server that returns the outcome of some machine operations
 */

public class OperationResponseList {

    /**
     * Filled from the reply's machines array; OperationsTaskUtil casts it to ArrayList when
     * handling a 200.
     */
    private List<OperationResponseDTO> machines;

    public List<OperationResponseDTO> getMachines() {
        return machines;
    }

    public void setMachines(List<OperationResponseDTO> machines) {
        this.machines = machines;
    }
}
