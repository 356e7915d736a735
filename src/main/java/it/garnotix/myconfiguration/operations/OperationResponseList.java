/*
 * Wraps the response entries under the field name machines. getMachines returns that same list
 * object, so changes made by callers change the wrapper's contents.
 */
package it.garnotix.myconfiguration.operations;

import java.util.List;

public class OperationResponseList {
    private final List<OperationResponseDTO> machines;

    OperationResponseList(List<OperationResponseDTO> operationResponseDTOList) {
        this.machines = operationResponseDTOList;
    }

    List<OperationResponseDTO> getMachines() {
        return machines;
    }
}
