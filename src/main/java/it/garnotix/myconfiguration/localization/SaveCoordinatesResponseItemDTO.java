package it.garnotix.myconfiguration.localization;

/**
 * Singola entry per un distributore del corpo della risposta
 */
public class SaveCoordinatesResponseItemDTO {

    private int machineId;
    private String message;
    /**
     * Null means this machine was saved. LocalizationUtils counts any non-null value as a failure.
     */
    private String error;
    private String friendlyName;

    /* package */ int getMachineId() {
        return machineId;
    }
    /* package */ String getMessage() {
        return message;
    }
    public String getError() { return error; }
    public String getFriendlyName() {
        return friendlyName;
    }
}
