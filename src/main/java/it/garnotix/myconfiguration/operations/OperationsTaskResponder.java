package it.garnotix.myconfiguration.operations;

import android.support.annotation.NonNull;

import it.garnotix.myconfiguration.configuration.ServerResponse;

/**
 * An interface to be implemented to harmonize the usage of the OperationsTaskUtil
 */

public interface OperationsTaskResponder {

    /**
     * Called with the outcome of an operations task, never with null.
     */
    void manageOperationsTask(@NonNull ServerResponse sr);
}
