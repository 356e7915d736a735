/*
 * Renders pending configurations as list rows inflated from item_config, reusing the row view the
 * list passes in when there is one. A configuration that is a PendingMasterConfigurationDTO gets
 * the master gradient background and every other one gets the orange gradient. Each text field
 * falls back to the "unknown" string when it is null or only whitespace, and
 * Utils.getReadablePolicyMask turns the policy mask into display text.
 */
package it.garnotix.myconfiguration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.garnotix.myconfiguration.R;
import it.garnotix.myconfiguration.configuration.PendingConfigurationDTO;
import it.garnotix.myconfiguration.configuration.PendingMasterConfigurationDTO;
import it.garnotix.myconfiguration.util.Utils;

import java.util.ArrayList;

public class ConfigAdapter extends ArrayAdapter<PendingConfigurationDTO> {


    public ConfigAdapter(Context context, ArrayList<PendingConfigurationDTO> configs) {
        // The layout resource passed to the superclass is 0 because getView inflates item_config
        // itself and never uses the superclass row building.
        super(context, 0, configs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PendingConfigurationDTO configuration = getItem(position);

        // A new row is inflated only when the list has no recycled row to reuse; attachToRoot is
        // false so the list itself attaches the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_config, parent, false);
        }

        // A null item returns the row untouched, so a recycled row would still show the text and
        // background of the configuration it last displayed.
        if(configuration == null)
            return convertView;

        // The background is set in both branches on every bind, so a recycled row never keeps the
        // colour of its previous item.
        if(configuration instanceof PendingMasterConfigurationDTO){
            convertView.setBackgroundResource(R.drawable.graded_master);
        }
        else{
            convertView.setBackgroundResource(R.drawable.graded_orange);
        }

        TextView tvFriendlyName = convertView.findViewById(R.id.tvFriendlyName);
        TextView tvSerialNumber = convertView.findViewById(R.id.tvSerialNumber);
        TextView tvLocation = convertView.findViewById(R.id.tvLocation);
        TextView tvCity = convertView.findViewById(R.id.tvCity);
        TextView tvAddress = convertView.findViewById(R.id.tvAddress);
        TextView tvPolicyMask = convertView.findViewById(R.id.tvPolicyMask);


        String friendlyName = configuration.getFriendlyName();
        String serialNumber = configuration.getSerialNumber();
        String location = configuration.getLocality();
        String city = configuration.getCity();
        String address = configuration.getAddress();


        // Trimming first means a value such as "   " is treated like null and shown as unknown.
        if(friendlyName == null || friendlyName.trim().isEmpty())
            friendlyName = getContext().getString(R.string.unknown);

        if(serialNumber == null || serialNumber.trim().isEmpty()){
            serialNumber = getContext().getString(R.string.unknown);
        }

        if(location == null || location.trim().isEmpty()){
            location = getContext().getString(R.string.unknown);
        }

        if(city == null || city.trim().isEmpty()){
            city = getContext().getString(R.string.unknown);
        }

        if(address == null || address.trim().isEmpty()){
            address = getContext().getString(R.string.unknown);
        }

        String readablePolicyMask = Utils.getReadablePolicyMask(configuration.getPolicyMask(), getContext());

        tvFriendlyName.setText(friendlyName);
        tvSerialNumber.setText(serialNumber);
        tvLocation.setText(location);
        tvCity.setText(city);
        tvAddress.setText(address);
        tvPolicyMask.setText(readablePolicyMask);


        return convertView;
    }
}
