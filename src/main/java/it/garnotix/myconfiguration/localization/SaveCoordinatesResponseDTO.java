package it.garnotix.myconfiguration.localization;

import java.util.List;

/**
 * Classe mappata dalla response JSON della chiamata asincrona
 */
public class SaveCoordinatesResponseDTO {

    /**
     * Stays null unless the response fills it. Callers call size() on it and copy it directly.
     */
    private List<SaveCoordinatesResponseItemDTO> machines;

    public List<SaveCoordinatesResponseItemDTO> getMachines() {
        return machines;
    }

}
