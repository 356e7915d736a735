package it.garnotix.myconfiguration.nfc;

import android.nfc.tech.NfcA;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Runs the whole tag sequence synchronously on the calling thread and blocks on tag I/O, so it
 * must not run on the main thread. Results go to the listener.
 */
public class NfcFluxManager {

    private static final String LOG_TAG = "NfcFluxManager";

    public interface Listener {
        void success(int merchantId, int machineId, boolean alreadyProtected);
        void tagPossiblyCompromised();
        void tagBelongsToOtherMerchant();
    }
    /**
     * Weak, so the manager does not keep the listener alive. Once it is collected, results are
     * dropped silently.
     */
    private WeakReference<Listener> listenerWeakReference;

    public NfcFluxManager(Listener listener) {
        listenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * The merchant id is handled first, and the machine id only after that succeeds. A plain write
     * is tried before authenticating. alreadyProtected is passed to the listener unchanged and
     * never affects the sequence.
     */
    public void performNfcFlux(NfcA nfcA, byte[] password, byte[] pack, int machineId, int merchantId, boolean alreadyProtected) {
        NFCFluxStatus merchantFluxStatus = fluxForMerchantId(nfcA, merchantId);

        if (!merchantFluxStatus.equals(NFCFluxStatus.SUCCESS)) {
            returnToListener(merchantFluxStatus, merchantId, machineId, alreadyProtected);
            return;
        }

        NFCFluxStatus machineFluxStatus = nonAuthenticatedFluxForMachineId(
                nfcA, password, pack, machineId
        );
        // SUCCESS and TAG_POSSIBLY_COMPROMISED from the plain write end here. Only TAG_PROTECTED
        // goes on to authenticate.
        if (machineFluxStatus != NFCFluxStatus.TAG_PROTECTED) {
            returnToListener(machineFluxStatus, merchantId, machineId, alreadyProtected);
            return;
        }

        NFCFluxStatus authenticatedFluxStatus = authenticatedFluxForMachineId(
                nfcA, password, pack, machineId
        );
        returnToListener(authenticatedFluxStatus, merchantId, machineId, alreadyProtected);
    }

    private void returnToListener(NFCFluxStatus fluxStatus, int merchantId, int machineId, boolean alreadyProtected) {
        // No callback is made if the listener has already been garbage collected.
        Listener listener = listenerWeakReference.get();
        if (listener == null) return;

        switch (fluxStatus) {
            case SUCCESS:
                listener.success(merchantId, machineId, alreadyProtected);
                break;
            case TAG_POSSIBLY_COMPROMISED:
                listener.tagPossiblyCompromised();
                break;
            case TAG_BELONGS_TO_OTHER_MERCHANT:
                listener.tagBelongsToOtherMerchant();
                break;
            // TAG_PROTECTED would land here, but performNfcFlux never passes it.
            default:
                Log.e(LOG_TAG, "Errore in returnToListener: caso non previsto: " + fluxStatus.name());
        }
    }

    /**
     * Caso in cui pare che il tag non sia protetto da password: si procede in scrittura con il
     * machine id; se fallisce si restituisce TAG_PROTECTED, altrimenti si prova a proteggerlo
     * con password e pack; se questo secondo passo fallisce si restituisce TAG_POSSIBLY_COMPROMISED.
     */
    private NFCFluxStatus nonAuthenticatedFluxForMachineId(NfcA nfcA, byte[] password, byte[] pack, int machineId) {

        // Prima si prova a scrivere machine id trattando la fallita scrittura
        // come se il tag fosse già protetto
        try {
            // A write failing for any reason, not only protection, is treated as TAG_PROTECTED and
            // leads to the authenticated path.
            NTAG213_HighLevelCommands.writeMachineId(nfcA, machineId);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Scrittura fallita, tag potrebbe già essere protetto da password. Eccezione: " + e.getMessage());
            return NFCFluxStatus.TAG_PROTECTED;
        }

        try {
            // The machine id is written before the password is set. A failure here leaves the new
            // id on a partly configured tag.
            NTAG213_HighLevelCommands.setPassword(nfcA, password, pack);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore nella protezione del tag: " + e.getMessage());
            return NFCFluxStatus.TAG_POSSIBLY_COMPROMISED;
        }

        return NFCFluxStatus.SUCCESS;
    }

    private NFCFluxStatus authenticatedFluxForMachineId(NfcA nfcA, byte[] password, byte[] pack, int machineId) {

        try {
            // After the refused plain write the tag is idle: it answers again once activated anew.
            nfcA.close();
            nfcA.connect();
            // pack is the reply PWD_AUTH must return. A different reply or no reply means the
            // tag's password differs.
            NTAG213_HighLevelCommands.authenticate(nfcA, password, pack);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Autenticazione fallita. Eccezione: " + e.getMessage());
            return NFCFluxStatus.TAG_POSSIBLY_COMPROMISED;
        }

        try {
            NTAG213_HighLevelCommands.writeMachineId(nfcA, machineId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore di scrittura sul tag: " + e.getMessage());
            return NFCFluxStatus.TAG_POSSIBLY_COMPROMISED;
        }

        return NFCFluxStatus.SUCCESS;
    }

    /**
     * Restituisce SUCCESS se il tag è del merchant o se il merchant id viene scritto con successo
     * e le pagine vengono bloccate; restituisce TAG_BELONGS_TO_OTHER_MERCHANT se la scrittura
     * del merchant id fallisce; restituisce TAG_POSSIBLY_COMPROMISED se falliscono la lettura
     * o il blocco delle pagine.
     */
    private NFCFluxStatus fluxForMerchantId(NfcA nfcA, int desiredMerchantId) {
        int actualMerchantId;
        try {
            actualMerchantId = NTAG213_HighLevelCommands.readMerchantId(nfcA);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore nella lettura del merchant Id: " + e.getMessage());
            return NFCFluxStatus.TAG_POSSIBLY_COMPROMISED;
        }

        // A matching id skips both the write and the locking.
        if (actualMerchantId == desiredMerchantId)
            return NFCFluxStatus.SUCCESS;

        try {
            // A failed write is taken to mean the page is already locked under another merchant.
            NTAG213_HighLevelCommands.writeMerchantId(nfcA, desiredMerchantId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore nella scrittura del merchant Id: " + e.getMessage());
            return NFCFluxStatus.TAG_BELONGS_TO_OTHER_MERCHANT;
        }

        try {
            // Locking comes only after the merchant id is stored, so the id is fixed in its final
            // value.
            NTAG213_HighLevelCommands.lockPages(nfcA);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore nel blocco delle pagine: " + e.getMessage());
            return NFCFluxStatus.TAG_POSSIBLY_COMPROMISED;
        }

        return NFCFluxStatus.SUCCESS;
    }
}
