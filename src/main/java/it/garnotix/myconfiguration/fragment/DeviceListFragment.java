/*
 * Shows the device grid screen and hands its grid and its no-devices panel to the hosting
 * activity, which must implement the nested listener or attaching fails. During onCreateView the
 * host receives both views through onDevicesGridSet, and later, in onActivityCreated, it is told
 * through onFragmentCreated. An OperationType in the arguments only changes the hint text, and
 * only for the two localization types. The listener is held weakly from attach until detach.
 */
package it.garnotix.myconfiguration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.util.Constants;

import java.lang.ref.WeakReference;

public class DeviceListFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the methods below call get() on it directly, so
     * they rely on running between those two callbacks.
     */
    private WeakReference<DeviceListFragmentListener> listenerWeakReference;
    private static final String LOG_TAG = "DeviceListFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener is rejected with a RuntimeException, so the cast below
        // cannot fail.
        if (!(context instanceof DeviceListFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement DeviceListFragmentListener");
        }
        listenerWeakReference = new WeakReference<>((DeviceListFragmentListener)context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_devices_list, container, false);

        final GridView gridView = v.findViewById(R.id.devicesGrid);
        final LinearLayout devicesNotFoundLayout = v.findViewById(R.id.noDevicesFoundPanel);
        // get() returns null once the host has been collected; in that case the views are never
        // handed over.
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().onDevicesGridSet(gridView, devicesNotFoundLayout);
        }
        final AppCompatTextView selectDeviceHint = v.findViewById(R.id.fragment_devices_select_hint);

        final Bundle bundle = getArguments();
        OperationType operationType = null;
        if (bundle != null) {
            operationType = (OperationType) bundle.getSerializable(Constants.OPERATION_TYPE);
        }

        // Without arguments or without a type, the hint keeps the text from the layout.
        if (operationType == null) {
            return v;
        }

        // Only LOCALIZE_MASTER and LOCALIZE_SLAVE replace the hint; every other type falls to
        // default and leaves the layout text.
        switch (operationType) {
            case LOCALIZE_MASTER:
            case LOCALIZE_SLAVE:
                selectDeviceHint.setText(getString(R.string.select_selfblue_device_for_localization));
                break;

            default:
                break;
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onActivityCreated");

        // The host is notified before the superclass call runs.
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().onFragmentCreated();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listenerWeakReference = null;
    }

    /**
     * onDevicesGridSet fires during view creation and onFragmentCreated afterwards, so the grid
     * reaches the host first.
     */
    public interface DeviceListFragmentListener {
        void onDevicesGridSet(GridView devicesGrid, LinearLayout noDevicesFoundPanel);
        void onFragmentCreated();
    }
}
