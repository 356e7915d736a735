package it.garnotix.myconfiguration.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import it.garnotix.myconfiguration.R;

/**
 * Static helpers for runtime permission checks and for the messages shown after a denial.
 */
public class PermissionsUtil {

    public static final int CHOICE_ACTIVITY_PERMISSIONS_CODE = 1;
    public static final String[] CHOICE_ACTIVITY_PERMISSIONS = new String[] {

            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final int ALL_PERMISSIONS_GRANTED = 1;
    public static final int PERMISSIONS_DENIED = 2;
    // permesso negato e shouldShowRequestPermissionRationale restituisce falso (l'utente ha scelto di non essere più interpellato)
    public static final int PERMISSIONS_STRONGLY_DENIED = 3;

    public static boolean hasPermissions(Context context, String... permissions) {

        // Below API 23 permissions are granted at install, so this returns true. An empty
        // permission list also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (String permission : permissions) {

                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                    return false;
                }
            }
        }
        return true;
    }

    /**
     * permissions and grantResults are parallel arrays, as passed to onRequestPermissionsResult.
     * An empty grantResults yields ALL_PERMISSIONS_GRANTED.
     */
    public static int permissionRequestOutcome(AppCompatActivity activity, String[] permissions, int[] grantResults) {

        int permissionResult = ALL_PERMISSIONS_GRANTED;

        // controllo se almeno un permesso è stato negato
        for (int scanResult : grantResults) {

            if (scanResult != PackageManager.PERMISSION_GRANTED) {

                permissionResult = PERMISSIONS_DENIED;
                break;
            }
        }

        // tutti i permessi richiesti sono stati autorizzati
        if (permissionResult != PERMISSIONS_DENIED) {
            // nessun caso da trattare

            return ALL_PERMISSIONS_GRANTED;
        }

        boolean strongDeny = false;

        // controllare se e' stato scelto "non chiedere piu"
        for (int i = 0; i < grantResults.length; i++) {

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                // A single denied permission with no rationale to show makes the whole outcome
                // strongly denied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {

                    strongDeny = true;
                    break;
                }
            }
        }

        if (strongDeny) {

            permissionResult = PERMISSIONS_STRONGLY_DENIED;
        }

        return permissionResult;
    }

    public static String createPermissionsDeniedMessage(AppCompatActivity activity, String LOG_TAG, String[] permissions, int[] grantResults) {

        StringBuilder permissionsRejected = new StringBuilder();
        // ciclo su ogni permesso
        for (int i = 0; i < grantResults.length; i++) {

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                // Only fine location has an explanation. For any other permission the body stays
                // empty, so its entry is just "-".
                String permissionBody = "";

                // scelgo il messaggio di spiegazione in base al permesso
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {

                    // riferimento alla stringa definita sulla risorsa
                    permissionBody = activity.getString(R.string.permission_fine_location_rationale);

                } else {

                    Log.e(LOG_TAG, "Errore: implementare messaggio di spiegazione per tutti i permessi richiesti dall'app");
                }

                // carico testo leggibile nel linguaggio in uso
                try {
                    // riferimento alla stringa definita sulla risorsa completata con il nome leggibile del permesso
                    String formattedPermissionMessage = String.format(permissionBody, activity.getPackageManager().getPermissionInfo(permissions[i], 0).loadLabel(activity.getPackageManager()).toString());
                    // The body's format placeholder receives the localized permission label.
                    // Entries have no separator: two denials give "-textA-textB".
                    permissionsRejected.append("-").append(formattedPermissionMessage);
                } catch (PackageManager.NameNotFoundException e) {
                    // non dovrebbe accadere: il nome è sempre presente
                    Log.e(LOG_TAG, "Errore raro: in onRequestPermissionsResult, non trovato nome leggibile di un permesso");
                }

            }
        }

        return permissionsRejected.toString();
    }

    // messaggio esteso per spiegare che non si puo piu richiedere i permessi
    public static String createPermissionsStronglyDeniedMessage(AppCompatActivity activity, String LOG_TAG, String[] permissions, int[] grantResults) {

        // A fixed header followed by one "-label\n" line for each denied permission.
        StringBuilder permissionsRejected = new StringBuilder();
        // riferimento alla stringa definita sulla risorsa
        permissionsRejected.append(activity.getString(R.string.permissions_strongly_rejected_message));

        // ciclo su ogni permesso
        for (int i = 0; i < grantResults.length; i++) {

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                String goToSettingsPermissionBody = "";

                // carico testo leggibile nel linguaggio in uso
                try {

                    goToSettingsPermissionBody = activity.getPackageManager().getPermissionInfo(permissions[i], 0).loadLabel(activity.getPackageManager()).toString();
                    permissionsRejected.append("-").append(goToSettingsPermissionBody).append("\n");
                } catch (PackageManager.NameNotFoundException e) {
                    // non dovrebbe accadere: il nome e' sempre presente
                    Log.e(LOG_TAG, "Errore raro: in onRequestPermissionsResult, non trovato nome leggibile di un permesso");
                }

            }
        }

        return permissionsRejected.toString();
    }

}
