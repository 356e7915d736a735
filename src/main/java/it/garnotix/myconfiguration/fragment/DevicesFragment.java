/*
 * Inflates the devices layout, passes its grid and its "no devices found" panel to the host
 * activity, and then asks the host to start a scan. The host must implement
 * OnDevicesInteractionListener. onAttach stores it, onCreateView and onActivityCreated call it,
 * and onDetach clears it, so the listener is only used between attach and detach.
 */
package it.garnotix.myconfiguration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import it.garnotix.myconfiguration.R;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment must implement
 * {@link OnDevicesInteractionListener} to handle interaction events.
 */
public class DevicesFragment extends Fragment {

    private static final String LOG_TAG = "DevicesFragment";

    private OnDevicesInteractionListener mListener;

    public DevicesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails at attach time, before any lifecycle callback
        // could dereference a missing listener.
        if (context instanceof OnDevicesInteractionListener) {
            mListener = (OnDevicesInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_devices, container, false);

        GridView devicesGrid = (GridView)v.findViewById(R.id.devicesGrid);
        LinearLayout noDevicesFoundPanel = (LinearLayout)v.findViewById(R.id.noDevicesFoundPanel);

        // The fragment does not fill the grid or toggle the empty panel itself; it only hands both
        // views to the host.
        mListener.onDevicesGridSet(devicesGrid, noDevicesFoundPanel);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onActivityCreated");
        // onActivityCreated runs after onCreateView, so the host already holds the grid from
        // onDevicesGridSet when it is asked to scan.
        mListener.goToScan();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to an activity it no longer
        // belongs to.
        mListener = null;
    }

    public interface OnDevicesInteractionListener {
        void onDevicesGridSet(GridView devicesGrid, LinearLayout noDevicesPanel);
        void goToScan();
    }
}
