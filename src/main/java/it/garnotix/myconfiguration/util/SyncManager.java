/*
 * Uploads locally stored records to the server in a fixed chain of four stages: operations, master
 * operations, localizations, then master localizations. It then reports the collected responses to
 * a listener. sync snapshots all four tables and starts the first stage. Each stage either posts a
 * network task or, when its snapshot is empty, moves straight on to the next stage. The task's
 * callback deletes the uploaded rows, keeps the response and starts the following stage. The
 * isOngoing flag is shared by every path: sync sets it, and the final success or any failure
 * clears it.
 */
package it.garnotix.myconfiguration.util;

import android.os.Handler;
import android.os.Looper;

import it.garnotix.myconfiguration.localization.SaveCoordinatesParameters;
import it.garnotix.myconfiguration.localization.SaveCoordinatesResponseDTO;
import it.garnotix.myconfiguration.localization.SaveCoordinatesTask;
import it.garnotix.myconfiguration.localization.SaveCoordinatesTaskListener;
import it.garnotix.myconfiguration.localization.SaveMasterCoordinatesParameters;
import it.garnotix.myconfiguration.localization.SaveMasterCoordinatesTask;
import it.garnotix.myconfiguration.localization.SaveMasterCoordinatesTaskListener;
import it.garnotix.myconfiguration.network.NetworkTaskResult;
import it.garnotix.myconfiguration.operations.MasterOperationsTask;
import it.garnotix.myconfiguration.operations.MasterOperationsTaskListener;
import it.garnotix.myconfiguration.operations.MasterOperationsTaskParameters;
import it.garnotix.myconfiguration.operations.OperationResponseList;
import it.garnotix.myconfiguration.operations.OperationsTask;
import it.garnotix.myconfiguration.operations.OperationsTaskFluxType;
import it.garnotix.myconfiguration.operations.OperationsTaskListener;
import it.garnotix.myconfiguration.operations.OperationsTaskParameters;
import it.garnotix.self_db.DBManager;
import it.garnotix.self_db.model.Localization;
import it.garnotix.self_db.model.MasterLocalization;
import it.garnotix.self_db.model.MasterOperation;
import it.garnotix.self_db.model.Operation;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This class is the callback target of all four task types, so the chain advances inside these
 * callbacks rather than in sync itself. The lists the callbacks read are the snapshots taken by
 * the latest sync call.
 */
public class SyncManager implements OperationsTaskListener, MasterOperationsTaskListener,
        SaveCoordinatesTaskListener, SaveMasterCoordinatesTaskListener {

    private int merchantId;
    private String accessToken;
    /**
     * Guards against overlapping runs; a sync call made while this is true is ignored, not queued.
     */
    private boolean isOngoing = false;
    /**
     * Snapshots taken by sync. The callbacks delete stored rows up to the id of the last element
     * of the matching list, so the list must be the one that was actually sent.
     */
    private List<Operation> operationList = null;
    private List<MasterOperation> masterOperationList = null;
    private List<Localization> localizationList = null;
    private List<MasterLocalization> masterLocalizationList = null;
    /**
     * Responses collected by completed stages. A skipped stage leaves its field null, and that
     * null is what syncSuccessful receives.
     */
    private OperationResponseList operationResponseList = null;
    private OperationResponseList masterOperationResponseList = null;
    private SaveCoordinatesResponseDTO coordinatesResponseDTO = null;

    /**
     * Held weakly so a pending sync does not keep the listener alive. If the listener has been
     * collected, results are dropped but isOngoing is still reset.
     */
    private WeakReference<SyncManagerListener> listenerWeakReference;
    private Handler uiHandler;
    private DBManager dbManager;

    public SyncManager(SyncManagerListener listener, DBManager dbManager, String accessToken, int merchantId) {
        // Bound to the main looper, so every task below is created and started on the main thread,
        // whatever thread called sync.
        uiHandler = new Handler(Looper.getMainLooper());
        listenerWeakReference = new WeakReference<>(listener);
        this.dbManager = dbManager;
        this.accessToken = accessToken;
        this.merchantId = merchantId;
    }

    /**
     * The given flux is passed unchanged through every stage and back to the listener.
     */
    public void sync(OperationsTaskFluxType flux) {
        // A second call during a run returns without effect, and its flux is never reported.
        if (isOngoing)
            return;

        isOngoing = true;
        // Responses of an earlier run must not be reported as this run's.
        operationResponseList = null;
        masterOperationResponseList = null;
        coordinatesResponseDTO = null;
        // Reading all four tables here fixes what this run uploads; rows added while tasks are
        // running are not in these lists.
        operationList = dbManager.getAllOperations();
        masterOperationList = dbManager.getAllMasterOperations();
        localizationList = dbManager.getAllLocalizations();
        masterLocalizationList = dbManager.getAllMasterLocalizations();

        sendOperations(flux);

    }

    private void sendOperations(OperationsTaskFluxType flux) {
        // An empty stage is skipped synchronously. If all four lists are empty, syncSuccessful
        // runs before sync returns, with four null responses.
        if (operationList.isEmpty()) {
            sendMasterOperations(flux);
        } else {
            // The task reports back through manageOperationsTask, which continues the chain.
            uiHandler.post(() -> new OperationsTask(this, flux).execute(new OperationsTaskParameters(accessToken, operationList)));
        }
    }

    private void sendMasterOperations(OperationsTaskFluxType flux) {
        if (masterOperationList.isEmpty()) {
            sendLocalizations(flux);
        } else {
            uiHandler.post(() -> new MasterOperationsTask(this, flux).execute(new MasterOperationsTaskParameters(accessToken, masterOperationList)));
        }
    }

    private void sendLocalizations(OperationsTaskFluxType flux) {
        if (localizationList.isEmpty()) {
            sendMasterLocalizations(flux);
        } else {
            uiHandler.post(() -> new SaveCoordinatesTask(this, flux).execute(new SaveCoordinatesParameters(accessToken, localizationList, merchantId)));
        }
    }

    private void sendMasterLocalizations(OperationsTaskFluxType flux) {
        if (masterLocalizationList.isEmpty()) {
            // Reached only with an empty master localization list, so the run ends here and the
            // fourth response is passed as null because no task ran.
            isOngoing = false;
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().syncSuccessful(operationResponseList, masterOperationResponseList, coordinatesResponseDTO, null, flux);
            }
        } else {
            uiHandler.post(() -> new SaveMasterCoordinatesTask(this, flux).execute(new SaveMasterCoordinatesParameters(accessToken, masterLocalizationList, merchantId)));
        }
    }


    //Operation Task Listener implementation
    @Override
    public void manageOperationsTask(NetworkTaskResult<OperationResponseList> result, OperationsTaskFluxType flux) {
        // Local rows are deleted only after the server returned results. On failure they stay
        // stored for the next run; rows stored after the snapshot stay for the next run too.
        if (result.getResults() != null) {
            // The last element's id bounds the deletion; for example, a snapshot with ids 4, 7, 9
            // deletes up to 9. An empty list never reaches this line because its stage was
            // skipped.
            dbManager.deleteOperationsUpTo(operationList.get(operationList.size() - 1).getId());
            operationResponseList = result.getResults();
            sendMasterOperations(flux);
        }

        // These checks are independent of the success branch above; each non-null failure field
        // ends the run and notifies the listener.
        if (result.getHttpStatusCode() != null) {
            isOngoing = false;
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().syncFailedWithHttpStatusCode(result.getHttpStatusCode(), flux);
            }
        }

        if (result.getException() != null) {
            isOngoing = false;
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().syncFailedWithException(result.getException(), flux);
            }
        }
    }

    //Master Operation Task Listener implementation
    @Override
    public void manageMasterOperationsTask(NetworkTaskResult<OperationResponseList> result, OperationsTaskFluxType flux) {
        // Same pattern as manageOperationsTask, continuing with the localization stage.
        if (result.getResults() != null) {
            dbManager.deleteMasterOperationsUpTo(masterOperationList.get(masterOperationList.size() - 1).getId());
            masterOperationResponseList = result.getResults();
            sendLocalizations(flux);
        }

        if (result.getHttpStatusCode() != null) {
            isOngoing = false;
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().syncFailedWithHttpStatusCode(result.getHttpStatusCode(), flux);
            }
        }

        if (result.getException() != null) {
            isOngoing = false;
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().syncFailedWithException(result.getException(), flux);
            }
        }
    }

    //Save Coordinates Task Listener implementation
    @Override
    public void onSaveCoordinatesCompleted(SaveCoordinatesResponseDTO responseDTO, OperationsTaskFluxType flux) {
        // Completion arrives as a separate callback rather than a result wrapper, so no null check
        // precedes the deletion.
        dbManager.deleteLocalizationsUpTo(localizationList.get(localizationList.size() - 1).getId());
        this.coordinatesResponseDTO = responseDTO;
        sendMasterLocalizations(flux);
    }

    @Override
    public void onSaveCoordinatesFailedWithHttpStatusCode(int statusCode, OperationsTaskFluxType flux) {
        // A failure here leaves the localization rows stored, while operations and master
        // operations uploaded earlier in this run have already been deleted.
        isOngoing = false;
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().syncFailedWithHttpStatusCode(statusCode, flux);
        }
    }

    @Override
    public void onSaveCoordinatesFailedWithException(Exception exception, OperationsTaskFluxType flux) {
        isOngoing = false;
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().syncFailedWithException(exception, flux);
        }
    }

    @Override
    public void onSaveMasterCoordinatesCompleted(SaveCoordinatesResponseDTO responseDTO, OperationsTaskFluxType flux) {
        // Final stage: after deleting the uploaded rows the run ends, and all collected responses
        // are reported, with this one as the fourth argument.
        dbManager.deleteMasterLocalizationsUpTo(masterLocalizationList.get(masterLocalizationList.size() - 1).getId());
        isOngoing = false;
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().syncSuccessful(operationResponseList, masterOperationResponseList, coordinatesResponseDTO, responseDTO, flux);
        }
    }

    @Override
    public void onSaveMasterCoordinatesFailedWithHttpStatusCode(int statusCode, OperationsTaskFluxType flux) {
        // Ends the run; rows from earlier stages of this run were already deleted and are not
        // restored.
        isOngoing = false;
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().syncFailedWithHttpStatusCode(statusCode, flux);
        }
    }

    @Override
    public void onSaveMasterCoordinatesFailedWithException(Exception exception, OperationsTaskFluxType flux) {
        isOngoing = false;
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().syncFailedWithException(exception, flux);
        }
    }
}
