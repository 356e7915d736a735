/*
 * Callback for OperationsTask, receiving the network result and the flux type of the flow that
 * issued it.
 */
package it.garnotix.myconfiguration.operations;

import it.garnotix.myconfiguration.network.NetworkTaskResult;

public interface OperationsTaskListener {
    void manageOperationsTask(NetworkTaskResult<OperationResponseList> result, OperationsTaskFluxType operationsTaskFluxType);
}
