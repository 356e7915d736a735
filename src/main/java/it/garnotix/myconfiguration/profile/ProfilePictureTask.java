package it.garnotix.myconfiguration.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Decodes a bitmap from a file path off the main thread and hands it to an observer held through a
 * weak reference.
 */
public class ProfilePictureTask extends AsyncTask<String, Void, Bitmap> {

    private WeakReference<ProfilePictureTaskObserver> observerWeakReference;

    /**
     * Costruttore principale
     * @param observer observer
     */
    public ProfilePictureTask(ProfilePictureTaskObserver observer) {
        // The weak reference lets the observer, such as an activity, be collected while decoding
        // runs; the result is then dropped.
        observerWeakReference = new WeakReference<>(observer);
    }

    /**
     * Metodo invocato su un thread secondario
     * @param strings percorso del file immagine
     * @return  bitmap da restituire
     */
    @Override
    public Bitmap doInBackground(String... strings) {

        Bitmap bitmapReturn;

        // get the picture from the storage
        File fileImage = new File(strings[0]);

        // Expects at least one path. A missing file gives null, and decodeFile also gives null for
        // data it cannot decode.
        if (fileImage.exists()) {

            bitmapReturn = BitmapFactory.decodeFile(fileImage.getAbsolutePath());
        }
        else {

            bitmapReturn = null;
        }

        return bitmapReturn;
    }

    /**
     * Metodo invocato nel thread principale
     * @param bitmap valore restituito da {@link #doInBackground(String...)}
     */
    @Override
    public void onPostExecute(Bitmap bitmap) {

        if (observerWeakReference.get() != null)
            observerWeakReference.get().taskCompleted(bitmap);
    }

}
