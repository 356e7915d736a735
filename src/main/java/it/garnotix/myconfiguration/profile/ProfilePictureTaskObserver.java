package it.garnotix.myconfiguration.profile;

import android.graphics.Bitmap;

/**
 * Called on the main thread. The bitmap is null when the file is missing or cannot be decoded.
 */
public interface ProfilePictureTaskObserver {

    /**
     * Metodo che viene invocato quando l'immagine viene caricata
     * @param bitmap immagine caricata, oppure null
     */
    void taskCompleted(Bitmap bitmap);

}
