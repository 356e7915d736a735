/*
 * Feeds a Vector of Device objects to an Android adapter view, drawing each as a cell whose name
 * and four numeric fields come from the device's advertising data, parsed by MyScanRecordParser.
 * Drawing a cell also writes busy and authorized flags back onto that Device, so getView sets
 * those flags each time the cell is drawn.
 */
package it.garnotix.ble.core.datamodel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.garnotix.ble.core.R;
import it.garnotix.ble.core.util.MyScanRecordParser;

import java.util.Vector;

public class DeviceAdapter extends BaseAdapter {

    private static final String LOG_TAG = "DeviceAdapter";
    /**
     * Held by reference, so the adapter sees whatever the caller later adds to or removes from it.
     */
    private Vector<Device> devices;
    private Context context;

    public DeviceAdapter(Context context, Vector<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new cell only when there is no recycled view to reuse.
        if (convertView == null) {
            Log.d(LOG_TAG, "convertView");
            convertView = inflater.inflate(R.layout.griditemdevice, null);

        }

        RelativeLayout deviceConstraintLayout = (RelativeLayout) convertView.findViewById(R.id.gridDeviceLayout);
        TextView deviceNameTv = (TextView) convertView.findViewById(R.id.deviceName);
        TextView serialNumberTv = (TextView) convertView.findViewById(R.id.serialNumberText);
        TextView locationCodeTv = (TextView) convertView.findViewById(R.id.locationCodeText);
        TextView machineIdTv = (TextView) convertView.findViewById(R.id.machineIdText);
        TextView merchantIdTv = (TextView) convertView.findViewById(R.id.merchantIdText);

        final Device device = devices.get(position);
        // Falls back to the hardware address when the device reports no name.
        if (device.getName() == null) {
            deviceNameTv.setText(device.getAddress());
        } else {
            deviceNameTv.setText(device.getName());
        }

        // Only a non-empty string at index 3 of the advert data is parsed; otherwise the detail
        // fields, background and flags are left as they were.
        String advertisingData = (String) device.getAdvertData().get(3);
        if (!advertisingData.isEmpty()) {
            MyScanRecordParser parser = new MyScanRecordParser(advertisingData);

            String serialNumber = parser.getSerialNumber();
            String locationCodeP = parser.getLocationCode();
            String machineIdP = parser.getMachineId();
            String merchantIdP = parser.getMerchantId();

            // The parser returns fixed-width hex slices (machine 4 chars, location 2, merchant 3),
            // shown here in decimal; for example a location slice "1A" becomes 26.
            int locationCode = Integer.parseInt(locationCodeP, 16);
            int machineId = Integer.parseInt(machineIdP, 16);
            int merchantId = Integer.parseInt(merchantIdP, 16);

            // Reads the merchant id saved under "merchantId", defaulting to -1; with nothing
            // saved, any advertised non-zero merchant id fails the match below, while 0 still
            // counts as authorized.
            int merchantRef = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getInt("merchantId", -1);

            serialNumberTv.setText("S/N Selfblue: " + serialNumber);
            locationCodeTv.setText("Location Code: " + locationCode);
            machineIdTv.setText("Machine ID: " + machineId);
            merchantIdTv.setText("Merchant ID: " + merchantId);

// the serial number "10000000" marks a busy Selfblue
            if (serialNumber.equals("10000000")) {
                device.setBusy(true);
                deviceConstraintLayout.setBackgroundResource(R.drawable.uniform_gray);
// a non-zero merchantId different from the stored one means this Selfblue is not authorized
// else this Selfblue is engageable and the user can interact with it
            } else if (merchantId != merchantRef && merchantId != 0) {
                device.setBusy(false);
                device.setAuthorized(false);
                deviceConstraintLayout.setBackgroundResource(R.drawable.uniform_gray);
            } else {
                device.setBusy(false);
                device.setAuthorized(true);
                // Example: a saved id of 10 and an advertised merchant slice "00A" (10) land here,
                // as does any slice "000".
                deviceConstraintLayout.setBackgroundResource(R.drawable.graded_orange);
            }
        }

        return convertView;
    }
}
