/*
 * A dialog for NFC scanning that, each time it resumes, resizes itself to 80% of the display width
 * and 70% of its height and centers itself. On dismissal it notifies the activity, but only if the
 * activity implements the nested listener.
 */
package it.garnotix.myconfiguration.fragment;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import it.garnotix.myconfiguration.R;

public class NfcScanFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true and a non-null container, inflate returns the container rather
        // than the layout root.
        View v = inflater.inflate(R.layout.fragment_nfc_scan, container, true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each null check ends the method early and leaves the dialog at its default size.
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();

        if (window == null)
            return;

        if (window.getWindowManager() == null)
            return;

        Display display = window.getWindowManager()
                .getDefaultDisplay();

        if (display == null)
            return;

        Point size = new Point();
        display.getSize(size);

        // Example: a 1080 x 1920 display gives 864 x 1344; the int casts drop any fraction.
        int width = (int) (size.x * 0.8);
        int height = (int) (size.y * 0.7);

        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Unlike the other fragments, this one treats the listener as optional. The callback runs
        // before the base dismiss handling.
        if (getActivity() instanceof NfcScanFragmentListener)
            ((NfcScanFragmentListener)getActivity()).onNfcFragmentDismiss();

        super.onDismiss(dialog);
    }

    public interface NfcScanFragmentListener {
        void onNfcFragmentDismiss();
    }
}
