/*
 * Names the flow that started an operations request: sync, logout, background, or the first or
 * second attempt at sending operations. The value travels unchanged from the task to its listener.
 */
package it.garnotix.myconfiguration.operations;

import androidx.annotation.NonNull;

public enum OperationsTaskFluxType {

    SYNC,
    LOGOUT,
    BACKGROUND,
    SEND_OPERATION_FIRST_ATTEMPT,
    SEND_OPERATION_SECOND_ATTEMPT;

    @Override
    @NonNull
    public String toString() {
        // Each constant maps to its own name. A constant added without a case would fall to the
        // default and throw RuntimeException.
        switch (this) {
            case SYNC:
                return "SYNC";
            case LOGOUT:
                return "LOGOUT";
            case BACKGROUND:
                return "BACKGROUND";
            case SEND_OPERATION_FIRST_ATTEMPT:
                return "SEND_OPERATION_FIRST_ATTEMPT";
            case SEND_OPERATION_SECOND_ATTEMPT:
                return "SEND_OPERATION_SECOND_ATTEMPT";
            default:
                throw new RuntimeException("Errore: VALUE non gestito");
        }
    }

}
