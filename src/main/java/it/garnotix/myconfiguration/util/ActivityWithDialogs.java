package it.garnotix.myconfiguration.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import it.garnotix.myconfiguration.R;

import java.util.ArrayList;

/**
 * Activity che possono necessitare di visualizzare dialoghi di allerta o di attesa
 */
public class ActivityWithDialogs extends AppCompatActivity {

    private static final String LOG_TAG = "ActivityWithDialogs";

    // progress bar con messaggio di progresso opzionale
    private int progressBarCounter = 0;
    /**
     * progressBarCounter counts active show requests. The bar hides, and touches return, only when
     * the counter falls back to zero.
     */
    private ProgressBar progressBar = null;
    private AppCompatTextView progressMessageTextView;

    // lista di AlertDialog che vengono chiuse alla distruzione dell'activity
    private ArrayList<AlertDialog> alertDialogList = new ArrayList<>();

    /**
     * Metodo invocato alla distruzione dell'activity
     */
    @Override
    protected void onDestroy() {

        // Open dialogs are dismissed before the activity is torn down, so none outlives its
        // window.
        dismissAllAlertDialogs();

        super.onDestroy();
    }

    /**
     * Metodo invocato quando si preme il tasto indietro del dispositivo
     */
    @Override
    public void onBackPressed() {

        // controllare se le progress bar sono visibili
        if (progressBarCounter == 0) {

            // While any progress request is active the back key is ignored, just as touches are
            // blocked.
            super.onBackPressed();
        }
    }

    /** Chiude tutti gli AlertDialog */
    private void dismissAllAlertDialogs() {

        // chiudo tutti gli AlertDialog
        for (AlertDialog alertDialog : alertDialogList) {
            if (alertDialog != null)
                alertDialog.dismiss();
        }
    }

    /**
     * Aggiorna il messaggio di progresso della progress bar
     * @param progressMessage stringa contenente il messaggio di progresso
     */
    public void updateProgressBarMessage(String progressMessage) {

        // Posted to the UI thread, so this may be called from any thread. The view must already be
        // set through setProgressBarViews.
        runOnUiThread(() -> {

            if (null == progressMessageTextView) {
                Log.e(LOG_TAG, "Errore: progressMessageTextView non inizializzata");
            } else {
                progressMessageTextView.setText(progressMessage);
            }
        });

    }

    /**
     * Imposta le view della progress bar e del messaggio di progresso
     * @param progressBar ProgressBar
     * @param progressMessageTextView  AppCompatTextView
     */
    protected void setProgressBarViews(ProgressBar progressBar, AppCompatTextView progressMessageTextView) {

        // Must be called before any show or hide; until then those calls only log an error.
        this.progressBar = progressBar;
        this.progressMessageTextView = progressMessageTextView;

        // A bar already visible in the layout counts as one request, so a single hideProgressBar
        // hides it.
        if (progressBar.getVisibility() == View.VISIBLE) {
            // progress bar già visibile all'apertura dell'activity
            progressBarCounter = 1;
        }
    }

    /** Visualizza la progress bar senza messaggio custom di progresso */
    public void showProgressBar() {
        showProgressBar(null);
    }

    /**
     * Visualizza la progress bar con o senza messaggio custom di progresso
     * @param message messaggio da mostrare
     */
    public void showProgressBar(String message) {

        if (progressBar == null) {
            Log.e(LOG_TAG, "Progress bar non inizializzata");
        } else {

            // senza finestra non si può mostrare la progress bar
            if (getWindow() == null) {
                // Without a window nothing is posted and the counter does not change.
                return;
            }

            if (message != null) {
                // This is posted before the show runnable, so the text is set no later than the
                // bar appears.
                updateProgressBarMessage(message);
            }

            // The increment runs on the UI thread together with the flag. FLAG_NOT_TOUCHABLE keeps
            // every touch from the window until the last hide clears it.
            runOnUiThread(() -> {
                // conto le richieste di progress bar attive
                progressBarCounter++;

                // blocco interazione utente
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // visualizzo progress bar
                progressBar.setVisibility(View.VISIBLE);
            });
        }
    }

    /** Nasconde la progress bar solo se non restano altre richieste attive */
    public void hideProgressBar() {

        if (progressBar == null) {
            Log.e(LOG_TAG, "Progress bar non inizializzata");
        } else {
            // The counter changes on the UI thread only, like the increment of a show called
            // before this hide.
            runOnUiThread(() -> {
                // decremento counter delle progress bar
                if (progressBarCounter > 0)
                    progressBarCounter--;

                // Each show needs a matching hide: two shows and one hide leave the bar visible.
                // Extra hides at zero stay at zero and still hide the bar.
                if (progressBarCounter > 0) {

                    // altre richieste ancora attive: la progress bar resta visibile
                    return;
                }

                // nascondo progress bar
                // in Android INVISIBLE lascia spazio vuoto, GONE no
                progressBar.setVisibility(View.INVISIBLE);

                if (getWindow() != null) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    Log.e(LOG_TAG, "Errore: getWindow() = null");
                }

                if (progressMessageTextView != null) {
                    // Clears the message, so a later show without one starts with no text.
                    progressMessageTextView.setText(null);
                }
            });
        }
    }

    /** Nasconde la progress bar dell'activity e resetta il counter delle progress bar */
    public void hideAllProgressBars() {

        // Drops every pending request at once. Later hides from those requests find zero and just
        // hide again.
        if (progressBar == null) {
            Log.e(LOG_TAG, "Progress bar non inizializzata");
        }
        else {
            // nascondo progress bar
            runOnUiThread(() -> {
                // resetto counter, on the UI thread after any increment already posted
                progressBarCounter = 0;

                // in Android INVISIBLE lascia spazio vuoto, GONE no
                progressBar.setVisibility(View.INVISIBLE);

                if (getWindow() != null) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    Log.e(LOG_TAG, "Errore: getWindow() = null");
                }

                if (progressMessageTextView != null) {
                    progressMessageTextView.setText(null);
                }

            });
        }
    }

    /** Mostra un AlertDialog non cancellabile con il solo tasto positivo */
    public void showAlertDialog(String message, String positiveActionString, DialogInterface.OnClickListener positiveActionListener) {

        showAlertDialog(message, positiveActionString, null, positiveActionListener, null);
    }

    /** Mostra un AlertDialog non cancellabile con tasto positivo e negativo */
    public void showAlertDialog(String message, String positiveActionString, String negativeActionString, DialogInterface.OnClickListener positiveActionListener, DialogInterface.OnClickListener negativeActionListener) {

        showAlertDialog(message, positiveActionString, negativeActionString, null, positiveActionListener, negativeActionListener, null);
    }

    /**
     * Mostra un AlertDialog non cancellabile che blocca le interazioni utente
     * @param message messaggio del dialog
     * @param positiveActionString messaggio del tasto positivo
     * @param negativeActionString messaggio del tasto negativo
     * @param neutralActionString messaggio del tasto neutro
     * @param positiveActionListener listener del tasto positivo
     * @param negativeActionListener listener del tasto negativo
     * @param neutralActionListener listener del tasto neutro
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    protected void showAlertDialog(String message, String positiveActionString, String negativeActionString, String neutralActionString, DialogInterface.OnClickListener positiveActionListener, DialogInterface.OnClickListener negativeActionListener, DialogInterface.OnClickListener neutralActionListener) {

        try {
            // The dialog is built on the UI thread, so callers may use any thread.
            runOnUiThread(() -> {
                // creo AlertDialog vuoto
                AlertDialog alertDialog = new AlertDialog.Builder(ActivityWithDialogs.this).create();

                // aggiungo a lista per distruggerlo con l'activity
                alertDialogList.add(alertDialog);

                // definisco comportamenti al touch fuori dall'area del dialog
                alertDialog.setCancelable(false);
                // Only a button press closes the dialog; the back key and touches outside are
                // ignored.
                alertDialog.setCanceledOnTouchOutside(false);
                // The dismiss listener removes the dialog from the list, so the list holds only
                // dialogs still open.
                alertDialog.setOnDismissListener(new OnAlertDialogDismissListener());

                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(message);

                // The positive button is always added. Neutral and negative buttons are added only
                // when their text is non-empty.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveActionString, positiveActionListener);

                if (neutralActionString != null && !neutralActionString.isEmpty()) {
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralActionString, neutralActionListener);
                }

                if (negativeActionString != null && !negativeActionString.isEmpty()) {
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeActionString, negativeActionListener);
                }

                // questo e' il metodo necessario per mostrare il dialog
                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // the window is gone: the dialog is not shown, as the catch below does for a
                    // call made on the UI thread
                    return;
                }

                // NOTA: le alertDialog possono usare solo button BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE

                // cambiare i colori di testo dei tasti dell'alertDialog
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ActivityWithDialogs.this, R.color.darkOrange));

                // getButton returns the buttons only after show(), so coloring must come after it.
                // The same non-empty checks avoid asking for buttons never added.
                if (neutralActionString != null && !neutralActionString.isEmpty()) {
                    alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(ActivityWithDialogs.this, R.color.darkOrange));
                }

                if (negativeActionString != null && !negativeActionString.isEmpty()) {
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ActivityWithDialogs.this, R.color.darkOrange));
                }

            });
        } catch (WindowManager.BadTokenException e) {
            // ignoriamo volutamente l'eccezione
        }

    }

    /** Listener dell'alert dialog che ne segnala la chiusura */
    private class OnAlertDialogDismissListener implements DialogInterface.OnDismissListener {

        /**
         * Metodo invocato quanto il dialog e' chiuso
         * @param dialogInterface istanza del dialog
         */
        @Override
        public void onDismiss(DialogInterface dialogInterface) {

            // il dialog stesso si rimuove dalla lista
            if (dialogInterface instanceof AlertDialog) {

                alertDialogList.remove(dialogInterface);
            }
        }
    }

}
