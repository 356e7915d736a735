/*
 * Callback for MasterOperationsTask, receiving the network result and the flux type of the flow
 * that issued the request.
 */
package it.garnotix.myconfiguration.operations;

import it.garnotix.myconfiguration.network.NetworkTaskResult;

public interface MasterOperationsTaskListener {
    void manageMasterOperationsTask(NetworkTaskResult<OperationResponseList> result, OperationsTaskFluxType operationsTaskFluxType);
}
