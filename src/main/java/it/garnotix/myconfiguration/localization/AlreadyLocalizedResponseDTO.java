package it.garnotix.myconfiguration.localization;

/**
 * Classe mappata dalla response JSON della chiamata asincrona
 */
public class AlreadyLocalizedResponseDTO {

    private boolean gpsLocated;

    private String error;

    /**
     * Exposes the gpsLocated field, which stays false unless the response sets it.
     */
    public boolean isAlreadyLocalized() {
        return gpsLocated;
    }
    public String getError() { return error; }
}
