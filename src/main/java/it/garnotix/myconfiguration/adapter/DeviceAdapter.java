/*
 * Backs a grid of BLE devices for the single operation type given at construction. getView fills
 * each cell with the device name, serial number, location code, machine id, merchant id and
 * readable policy mask, then colours it. The cell is gray when isEnabled rejects the device for
 * the operation, otherwise it gets the master or orange gradient depending on the device role.
 * isEnabled holds the per-operation eligibility rules, so getView and the grid's tap handling rely
 * on the same checks. The caller's vector is kept as is, so cells show its current contents
 * whenever they are rebound.
 */
package it.garnotix.myconfiguration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.garnotix.ble.core.datamodel.Device;
import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.util.Utils;

import java.util.Vector;

public class DeviceAdapter extends BaseAdapter {
    /**
     * May be null, which getCount treats as an empty grid; getItem, getView and isEnabled index it
     * directly and need a valid position.
     */
    private Vector<Device> devices;
    /**
     * Chooses which eligibility rules isEnabled applies; it is set once and never changed.
     */
    private OperationType operationType;

    public DeviceAdapter(Vector<Device> deviceList, OperationType operationType) {
        devices = deviceList;
        this.operationType = operationType;
    }

    /**
     * A null vector reports zero cells, so the grid asks for no views.
     */
    public int getCount() {
        if (devices != null)
            return devices.size();
        else
            return 0;
    }

    public Object getItem(int i) {
        return devices.get(i);
    }

    /**
     * The id is just the position, so ids do not follow a device if the vector is reordered.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // When the inflater service is unavailable the method returns null rather than a row.
            if (inflater == null)
                return null;

            //inflate the device item layout
            rowView = inflater.inflate(R.layout.griditemdevice, parent, false);

        }

        //get the layout elements
        RelativeLayout gridLayout = rowView.findViewById(R.id.gridDeviceLayout);
        // Views are looked up on every bind because no view holder is cached on the row.
        TextView nameTextView = rowView.findViewById(R.id.deviceName);
        TextView serialNumberTextView = rowView.findViewById(R.id.serialNumberText);
        TextView locationCodeTextView = rowView.findViewById(R.id.locationCodeText);
        TextView machineIdTextView = rowView.findViewById(R.id.machineIdText);
        TextView merchantIdTextView = rowView.findViewById(R.id.merchantIdText);
        TextView policyMaskTextView = rowView.findViewById(R.id.policyMaskText);

        //get the device values
        Device currentDevice = devices.get(position);
        String deviceName = currentDevice.getFriendlyName();
        String serialNumber = currentDevice.getSerialNumber();
        int locationCode = currentDevice.getLocationCode();
        int machineId = currentDevice.getMachineId();
        int merchantId = currentDevice.getMerchantId();
        int policyMask = currentDevice.getPolicyMask();

        //fill the views with the device's values
        nameTextView.setText(deviceName);
        // Values are inserted into format string resources; the int fields are converted with
        // String.valueOf first, so a machine id of 42 fills the placeholder with "42".
        serialNumberTextView.setText(parent.getContext().getString(R.string.serial_number_placeholder,serialNumber));
        locationCodeTextView.setText(parent.getContext().getString(R.string.location_code_placeholder,String.valueOf(locationCode)));
        machineIdTextView.setText(parent.getContext().getString(R.string.machine_id_placeholder,String.valueOf(machineId)));
        merchantIdTextView.setText(parent.getContext().getString(R.string.merchant_id_placeholder,String.valueOf(merchantId)));
        policyMaskTextView.setText(Utils.getReadablePolicyMaskWithText(policyMask,parent.getContext()));

        // An ineligible device is gray, and the role background below is skipped.
        if (!isEnabled(position)) {
            gridLayout.setBackgroundResource(R.drawable.uniform_gray);
            return rowView;
        }

        //in case of MASTER set the gradded master background
        if(currentDevice.isMaster()) {
            gridLayout.setBackgroundResource(R.drawable.graded_master);
        }
        //otherwise set the gradded orange background
        else {
            gridLayout.setBackgroundResource(R.drawable.graded_orange);
        }

        return rowView;
    }

    /**
     * Whether the current operation can act on the device at this position; the grid only
     * dispatches taps on enabled cells.
     */
    @Override
    public boolean isEnabled(int position) {
        // The position must be valid in the vector, since get is called without a bounds check.
        Device currentDevice = devices.get(position);
        // Every case that finds the device ineligible returns false early.
        switch (operationType) {
            // Both configure cases share one rule: the device must be idle and not yet configured.
            case CONFIGURE_SLAVE:               //continue
            case CONFIGURE_MASTER:
                if(currentDevice.isBusy() || currentDevice.isConfigured()) {
                    return false;
                }
                break;

            // A price list needs an idle device that is already configured; authorization is not
            // checked here.
            case PRICE_LIST_MASTER:
                if(currentDevice.isBusy() || !currentDevice.isConfigured()) {
                    return false;
                }
                break;

            // Localizing adds authorization to the price list rule: idle, configured and
            // authorized.
            case LOCALIZE_SLAVE:               //continue
            case LOCALIZE_MASTER:
                if(currentDevice.isBusy() || !currentDevice.isConfigured() || currentDevice.isNotAuthorized()) {
                    return false;
                }
                break;

            case RESET_SLAVE:                  //continue
            // Reset blocks a busy device, and blocks a configured one only if it is not
            // authorized; for example an unconfigured, unauthorized idle device is still enabled,
            // while a configured, unauthorized one is not.
            case RESET_MASTER:
                if(currentDevice.isBusy() || (currentDevice.isConfigured() && currentDevice.isNotAuthorized())) {
                    return false;
                }
                break;

            // Tag configuration also requires the friendly name to start with lowercase "nfc"; the
            // check is case-sensitive, so "NFC01" is rejected while "nfc01" passes.
            case CONFIGURE_TAG:
                if(currentDevice.isBusy() || !currentDevice.isConfigured() || currentDevice.isNotAuthorized() || !currentDevice.getFriendlyName().startsWith("nfc")) {
                    return false;
                }
                break;

            // Any other operation type leaves every device enabled.
            default:
                break;
        }
        return true;
    }
}
