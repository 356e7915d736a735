/*
 * Shows long-duration toasts in the app's light orange colour, optionally centred on screen. Below
 * Android R the toast's default view is tinted and its text is made white and centred
 * horizontally. From R on, that styling is skipped and the toast keeps the system look.
 */
package it.garnotix.myconfiguration.util;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import it.garnotix.myconfiguration.R;

public class ToastManager {

    /**
     * Resolves the string resource to text first, so both overloads produce the same toast.
     */
    public static void showCustomToast(int resId, Context context) {
        showCustomToast(context.getResources().getString(resId), context);
    }

    public static void showCustomToast(String text, Context context) {
        showColouredToast(ContextCompat.getColor(context, R.color.lightOrange), text, context, false);
    }

    public static void showCenteredCustomToast(String text, Context context) {
        showColouredToast(ContextCompat.getColor(context, R.color.lightOrange), text, context, true);
    }

    private static void showColouredToast(@ColorInt int colour, String text, Context context, boolean centered) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        // Toast.getView is customised only on versions before R; the whole block is skipped from R
        // onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            try {
                // Q uses the BlendMode filter API added in that version, while older versions use
                // the PorterDuff mode overload.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    colourBackgroundQ(toast, colour);
                } else {
                    colourBackgroundPreQ(toast, colour);
                }
                // android.R.id.message is the text view inside the default toast layout. If it or
                // the background is null, the catch below replaces the tint with a flat background
                // colour.
                TextView toastText = toast.getView().findViewById(android.R.id.message);
                toastText.setTextColor(Color.WHITE);
            } catch (NullPointerException ignore) {
                //Fall back to a plain background colour if the filter could not be applied
                toast.getView().setBackgroundColor(colour);
            }
            TextView textView = toast.getView().findViewById(android.R.id.message);
            // Checked here because this lookup runs outside the try block.
            if (textView != null) {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        toast.show();
    }

    @Deprecated
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static void colourBackgroundQ(Toast toast, @ColorInt int colour) throws NullPointerException {
        // SRC_ATOP paints the colour only over the background's existing pixels, keeping its
        // shape.
        toast.getView().getBackground().setColorFilter(new BlendModeColorFilter(colour, BlendMode.SRC_ATOP));
    }

    /**
     * @noinspection deprecation
     */
    @Deprecated
    private static void colourBackgroundPreQ(Toast toast, @ColorInt int colour) throws NullPointerException {
        toast.getView().getBackground().setColorFilter(colour, PorterDuff.Mode.SRC_IN);
    }

}
