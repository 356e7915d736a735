/*
 * Shows a stored device's details with localize and back buttons, and checks in the background
 * whether the device is already localized. onCreateView looks the device up by address in the
 * Engine singleton and derives LOCALIZE_MASTER or LOCALIZE_SLAVE from isMaster. It fills the text
 * views and, if an access token is saved in shared preferences, starts an AlreadyLocalizedTask
 * with this fragment as its listener. The task's three callbacks write the outcome into
 * alreadyLocalizedTextView and pass not-found or authentication problems to the host, which must
 * implement LocalizeFragmentListener. Results that arrive after detach are dropped.
 */
package it.garnotix.myconfiguration.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.garnotix.ble.core.datamodel.Device;
import it.garnotix.ble.core.datamodel.Engine;
import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.localization.AlreadyLocalizedParameters;
import it.garnotix.myconfiguration.localization.AlreadyLocalizedResponseDTO;
import it.garnotix.myconfiguration.localization.AlreadyLocalizedTask;
import it.garnotix.myconfiguration.localization.AlreadyLocalizedTaskListener;
import it.garnotix.myconfiguration.network.BaseHttpAsyncTask;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.Utils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class LocalizeDeviceFragment extends Fragment implements AlreadyLocalizedTaskListener {
    private WeakReference<LocalizeFragmentListener> listenerWeakReference;
    /**
     * Kept as a field because the task callbacks update it after onCreateView has returned; it is
     * assigned before the task is started.
     */
    private AppCompatTextView alreadyLocalizedTextView;
    /**
     * Captured by the localize click handler; stays null when there are no arguments or the
     * address is unknown.
     */
    private Device device = null;
    private static final String LOG_TAG = "LocalizeDeviceFragment";
    /**
     * Derived from the device itself rather than read from the arguments, and passed on to the
     * task.
     */
    private OperationType operationType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_localize, container, false);

        FragmentActivity activity = getActivity();
        // Without an activity, neither the preferences nor the UI thread can be reached, so the
        // bare layout is returned.
        if (activity == null) {
            return v;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceAddress = bundle.getString(Constants.DEVICE_ADDRESS);
            device = Engine.getInstance().getDeviceByAddress(deviceAddress);
            // For an unknown address the layout keeps its default texts, no buttons are wired and
            // no lookup is started.
            if (device == null) {
                return v;
            }

            // Example: a device whose isMaster() returns true yields LOCALIZE_MASTER, and any
            // other device yields LOCALIZE_SLAVE.
            operationType = device.isMaster() ? OperationType.LOCALIZE_MASTER : OperationType.LOCALIZE_SLAVE;

            final AppCompatTextView friendlyName = v.findViewById(R.id.fragment_localize_friendly_name);
            final AppCompatTextView serialNumber = v.findViewById(R.id.fragment_localize_serial_number);
            final AppCompatTextView locationCode = v.findViewById(R.id.fragment_localize_location_code);
            final AppCompatTextView machineId = v.findViewById(R.id.fragment_localize_machine_id);
            final AppCompatTextView merchantId = v.findViewById(R.id.fragment_localize_merchant_id);
            final AppCompatTextView policyMask = v.findViewById(R.id.fragment_localize_policy_mask);

            final AppCompatButton localize = v.findViewById(R.id.fragment_localize_btn_locate);
            final AppCompatButton back = v.findViewById(R.id.fragment_localize_btn_back);
            alreadyLocalizedTextView = v.findViewById(R.id.fragment_localize_already_localized);

            friendlyName.setText(device.getFriendlyName());
            serialNumber.setText(device.getSerialNumber());
            locationCode.setText(String.valueOf(device.getLocationCode()));
            machineId.setText(String.valueOf(device.getMachineId()));
            merchantId.setText(String.valueOf(device.getMerchantId()));
            policyMask.setText(Utils.getReadablePolicyMask(device.getPolicyMask(), getActivity()));

            // Forwards the device found above; the click does nothing once the host has been
            // collected.
            localize.setOnClickListener(view -> {
                if (listenerWeakReference.get() != null) {
                    listenerWeakReference.get().localizeMachineClicked(device);
                }
            });

            back.setOnClickListener(view -> {
                if (listenerWeakReference.get() != null) {
                    listenerWeakReference.get().backFromLocalizeMachine();
                }
            });

            // The token lives in the shared preferences file named by the BLE core constants,
            // opened in private mode.
            SharedPreferences sharedPreferences = activity.getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            String authorizationToken = sharedPreferences.getString(Constants.ACCESS_TOKEN, null);
            // With no saved token, no request is made and the already-localized field keeps its
            // layout text.
            if (authorizationToken == null) {
                return v;
            }
            // The request is keyed by the device's merchant id, its machine id and the derived
            // operation type, and authorized with the saved token.
            AlreadyLocalizedParameters parameters = new AlreadyLocalizedParameters(
                    authorizationToken,
                    device.getMerchantId(),
                    device.getMachineId(),
                    operationType
            );
            // The task is started on the UI thread with this fragment as listener, so its outcome
            // arrives through one of the three callbacks below.
            activity.runOnUiThread(() -> new AlreadyLocalizedTask(this).execute(parameters));
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof LocalizeFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement ResetFragmentListener");
        }
        listenerWeakReference = new WeakReference<>((LocalizeFragmentListener)context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listenerWeakReference = null;
    }

    @Override
    public void alreadyLocalizedTaskCompleted(AlreadyLocalizedResponseDTO responseDTO) {
        Log.i(LOG_TAG , "alreadyLocalizedTaskCompleted");
        // The task can finish after onDetach has nulled the reference or after the host is
        // collected; in both cases the result is ignored.
        if (listenerWeakReference == null || listenerWeakReference.get() == null) {
            return;
        }

        // A response with no error shows yes or no. Any error shows not-available and tells the
        // host the machine to localize was not found.
        if (responseDTO.getError() == null) {
            String alreadyLocalized = responseDTO.isAlreadyLocalized() ? getString(R.string.yes) : getString(R.string.no);
            alreadyLocalizedTextView.setText(alreadyLocalized);
        } else {
            alreadyLocalizedTextView.setText(getString(R.string.not_available));
            listenerWeakReference.get().machineToLocalizeNotFound();
        }
    }

    @Override
    public void alreadyLocalizedTaskFailedWithHttpStatusCode(int statusCode) {
        Log.i(LOG_TAG, "alreadyLocalizedTaskFailedWithHttpStatusCode: " + statusCode);
        if (listenerWeakReference == null || listenerWeakReference.get() == null) {
            return;
        }

        // Every failed status shows not-available, whatever the code.
        alreadyLocalizedTextView.setText(getString(R.string.not_available));

        // 400 and 401 are reported to the host as an authentication problem; any other status is
        // only logged.
        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            listenerWeakReference.get().invalidAuthenticationFromLocalizeMachine();
        } else {
            Log.e(LOG_TAG, "Errore: alreadyLocalizedTask produce HTTP status code " + statusCode);
        }
    }

    @Override
    public void alreadyLocalizedTaskFailedWithException(Exception exception) {
        Log.i(LOG_TAG, "alreadyLocalizedTaskFailedWithException: " + exception.getMessage());
        if (listenerWeakReference == null || listenerWeakReference.get() == null) {
            return;
        }

        alreadyLocalizedTextView.setText(getString(R.string.not_available));

        // A ConnectionFailedException is logged at info level and any other exception at error
        // level; the host is not notified in either case.
        if (exception instanceof BaseHttpAsyncTask.ConnectionFailedException) {
            Log.i(LOG_TAG, "In alreadyLocalizedTaskFailedWithException rete assente");
        } else {
            Log.e(LOG_TAG, "Errore in alreadyLocalizedTaskFailedWithException: " + exception.getMessage());
        }
    }

    /**
     * localizeMachineClicked and backFromLocalizeMachine come from the buttons; the other two come
     * from the lookup results.
     */
    public interface LocalizeFragmentListener {
        void localizeMachineClicked(Device selectedDevice);
        void backFromLocalizeMachine();
        void invalidAuthenticationFromLocalizeMachine();
        void machineToLocalizeNotFound();
    }
}
