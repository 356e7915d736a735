package it.garnotix.ble.core.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import it.garnotix.ble.core.R;

/**
 * Supports showing and hiding, in the UI thread or not, some progress and alert dialogs
 *
 */
public class ActivityWithDialogs extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createAlertDialog();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissAlertDialog();
        super.onDestroy();
    }

    /**
     * Dismisses the "progressDialog" progress dialog
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the "alertDialog" alert dialog
     */
    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Creates the alert dialog object and sets it to be canceled only if using the designated buttons
     */
    protected void createAlertDialog() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Creates the blue progress dialog and sets it to not be cancelable
     */
    protected void createBlueProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.alert_dialog_style_blue);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Creates the orange progress dialog with the given behaviour on cancellation
     *
     * @param cancelable : whether the progress dialog can be cancelled; cancelling it
     *                   finishes the activity
     */
    protected void createOrangeProgressDialog(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.alert_dialog_style_orange);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    // finish the activity
                    ActivityWithDialogs.this.finish();
                }
            });
        }
    }

    /**
     * Shows the progress dialog with the given title
     *
     * @param title : the title of the progress dialog
     */
    private void showProgressDialog(String title) {
        progressDialog.setTitle(title);
        progressDialog.show();
    }

    /**
     * Shows the progress dialog with the given title on the UI thread
     *
     * @param title : the title of the progress dialog
     */
    public void showProgressDialogOnUiThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(title);
            }
        });
    }

    /**
     * Shows the alert dialog with the given parameters
     *
     * @param title                   : the title of the alert dialog
     * @param message                 : the message of the alert dialog
     * @param positiveButtonText      : the text of the positive button
     * @param negativeButtonText      : the text of the negative button (can either specify it or null)
     * @param positiveButtonListener  : the listener to handle the click on the positive button
     *                                (can either specify it or null)
     * @param negativeButtonListener: the listener to handle the click on the negative button
     *                              (can either specify it or null)
     */
    private void showAlertDialog(String title, String message, String positiveButtonText, @Nullable String negativeButtonText, @Nullable DialogInterface.OnClickListener positiveButtonListener, @Nullable DialogInterface.OnClickListener negativeButtonListener) {

        dismissAlertDialog();
        alertDialog = null;
        createAlertDialog();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);

        if (negativeButtonText != null && !negativeButtonText.isEmpty())
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);

        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.darkOrange));

        if (negativeButtonText != null && !negativeButtonText.isEmpty())
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darkOrange));
    }

    /**
     * Shows the alert dialog on the UI thread with the given parameters
     *
     * @param title                   : the title of the alert dialog
     * @param message                 : the message of the alert dialog
     * @param positiveButtonText      : the text of the positive button
     * @param negativeButtonText      : the text of the negative button (can either specify it or null)
     * @param positiveButtonListener  : the listener to handle the click on the positive button
     *                                (can either specify it or null)
     * @param negativeButtonListener: the listener to handle the click on the negative button
     *                              (can either specify it or null)
     */
    public void showAlertDialogOnUiThread(final String title, final String message, final String positiveButtonText, @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener positiveButtonListener, @Nullable final DialogInterface.OnClickListener negativeButtonListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveButtonListener, negativeButtonListener);
            }
        });
    }

    /**
     * Hides the progress dialog, if it is showing
     */
    public void hideProgressDialog() {
        progressDialog.hide();
    }
}
