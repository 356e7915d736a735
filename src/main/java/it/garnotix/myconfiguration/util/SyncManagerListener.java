/*
 * Callback contract for SyncManager: one success method receives the four stage responses, with
 * null for any skipped stage, and two failure methods report a status code or exception; each also
 * receives the flux.
 */
package it.garnotix.myconfiguration.util;

import it.garnotix.myconfiguration.localization.SaveCoordinatesResponseDTO;
import it.garnotix.myconfiguration.operations.OperationResponseList;
import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;

public interface SyncManagerListener {
    void syncSuccessful(OperationResponseList operationsResponse, OperationResponseList masterOperationsResponse, SaveCoordinatesResponseDTO coordinatesResponseDTO, SaveCoordinatesResponseDTO masterCoordinatesResponseDTO, OperationsTaskFluxType flux);
    void syncFailedWithHttpStatusCode(int statusCode, OperationsTaskFluxType flux);
    void syncFailedWithException(Exception e, OperationsTaskFluxType flux);
}
