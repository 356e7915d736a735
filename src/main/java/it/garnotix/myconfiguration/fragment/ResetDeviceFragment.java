/*
 * Shows a stored device's details with a reset button and a back button, whose clicks are
 * forwarded to the host activity. The device is found in the Engine singleton by the address
 * passed in the arguments. If there is no activity, no arguments or no matching device, the plain
 * layout is returned with no texts filled and no buttons wired. The host must implement
 * ResetFragmentListener. It is held weakly from onAttach until onDetach, when the reference is set
 * to null.
 */
package it.garnotix.myconfiguration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.garnotix.ble.core.datamodel.Device;
import it.garnotix.ble.core.datamodel.Engine;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.util.Constants;
import it.garnotix.myconfiguration.util.Utils;

import java.lang.ref.WeakReference;

public class ResetDeviceFragment extends Fragment {
    /**
     * Assigned in onAttach and nulled in onDetach; the click handlers call get() on it directly,
     * so they assume the fragment is still attached.
     */
    private WeakReference<ResetFragmentListener> listenerWeakReference;
    /**
     * Stays null unless the address lookup succeeds; the reset handler captures it once the device
     * has been found.
     */
    private Device device = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset, container, false);

        FragmentActivity activity = getActivity();
        // With no activity, nothing is filled in and the raw layout is returned.
        if (activity == null) {
            return v;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceAddress = bundle.getString(Constants.DEVICE_ADDRESS);
            device = Engine.getInstance().getDeviceByAddress(deviceAddress);
            // For an unknown or missing address, the fields keep their layout text and neither
            // button gets a handler.
            if (device == null) {
                return v;
            }

            final TextView friendlyName = v.findViewById(R.id.fragment_reset_friendly_name);
            final TextView serialNumber = v.findViewById(R.id.fragment_reset_serial_number);
            final TextView locationCode = v.findViewById(R.id.fragment_reset_location_code);
            final TextView machineId = v.findViewById(R.id.fragment_reset_machine_id);
            final TextView merchantId = v.findViewById(R.id.fragment_reset_merchant_id);
            final TextView policyMask = v.findViewById(R.id.fragment_reset_policy_mask);

            friendlyName.setText(device.getFriendlyName());
            serialNumber.setText(device.getSerialNumber());
            // The numeric ids are shown with String.valueOf, so they appear as plain decimal text.
            locationCode.setText(String.valueOf(device.getLocationCode()));
            machineId.setText(String.valueOf(device.getMachineId()));
            merchantId.setText(String.valueOf(device.getMerchantId()));
            String viewText = Utils.getReadablePolicyMask(device.getPolicyMask(), getActivity());
            policyMask.setText(viewText);

            final Button backToList = v.findViewById(R.id.btnBackToList);
            final Button reset = v.findViewById(R.id.btnReset);

            // Each click reaches the host only while the weak reference still holds it; otherwise
            // it is silently ignored.
            backToList.setOnClickListener(view -> {
                if (listenerWeakReference.get() != null) {
                    listenerWeakReference.get().backToListClicked();
                }
            });

            // Passes the device found above, so the host resets the device that is shown on
            // screen.
            reset.setOnClickListener(view -> {
                if (listenerWeakReference.get() != null) {
                    listenerWeakReference.get().resetClicked(device);
                }
            });
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the listener throws, so the cast below is guaranteed
        // to succeed.
        if (!(context instanceof ResetFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement ResetFragmentListener");
        }
        listenerWeakReference = new WeakReference<>((ResetFragmentListener)context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listenerWeakReference = null;
    }

    /**
     * Implemented by the hosting context. resetClicked receives the device shown on screen.
     */
    public interface ResetFragmentListener {
        void resetClicked(Device selectedDevice);
        void backToListClicked();
    }
}
