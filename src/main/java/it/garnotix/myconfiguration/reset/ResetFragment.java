/*
 * Shows a machine's identity from the fragment arguments and forwards taps on the Disconnect and
 * Reset buttons to the host activity. The host must implement OnResetInteractionListener; onAttach
 * stores it, the button listeners call it, and onDetach clears it.
 */
package it.garnotix.myconfiguration.reset;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.garnotix.myconfiguration.R;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment must implement
 * {@link OnResetInteractionListener} to handle interaction events.
 */
public class ResetFragment extends Fragment {

    private OnResetInteractionListener mListener;

    public ResetFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_reset, container, false);

        TextView tvFriendlyName = (TextView)v.findViewById(R.id.fragment_reset_friendly_name);
        TextView tvSerialNumber = (TextView)v.findViewById(R.id.fragment_reset_serial_number);
        TextView tvLocationId = (TextView)v.findViewById(R.id.fragment_reset_location_code);
        TextView tvMachineId = (TextView)v.findViewById(R.id.fragment_reset_machine_id);
        TextView tvMerchantId = (TextView)v.findViewById(R.id.fragment_reset_merchant_id);

        // The fragment must be created with an arguments Bundle; getArguments() returning null
        // here throws a NullPointerException.
        tvFriendlyName.setText(getArguments().getString("friendlyName"));
        tvSerialNumber.setText(getArguments().getString("serialNumber"));
        // The location code, machine ID and merchant ID arguments are hexadecimal strings that are
        // shown in decimal. For example, "1A" parsed with radix 16 gives 26, which is displayed as
        // "26". A missing key, a non-hex string or a value above Integer.MAX_VALUE, such as
        // "FFFFFFFF", throws NumberFormatException while the view is being created.
        tvLocationId.setText(String.valueOf(Integer.parseInt(getArguments().getString("locationCode"), 16)));
        tvMachineId.setText(String.valueOf(Integer.parseInt(getArguments().getString("machineId"), 16)));
        tvMerchantId.setText(String.valueOf(Integer.parseInt(getArguments().getString("merchantId"), 16)));


        Button btnDisconnect = (Button)v.findViewById(R.id.btnDisconnect);
        Button btnReset = (Button)v.findViewById(R.id.btnReset);

        // Each button only reports the tap. The disconnect and reset work itself is done by the
        // host through the listener.
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.disconnectClicked();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.resetClicked();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails immediately at attach, rather than later when a
        // button is tapped.
        if (context instanceof OnResetInteractionListener) {
            mListener = (OnResetInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnWalletInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference releases the activity once the fragment is detached from it.
        mListener = null;
    }

    public interface OnResetInteractionListener {
        void disconnectClicked();

        void resetClicked();
    }
}
