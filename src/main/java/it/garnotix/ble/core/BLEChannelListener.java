/*
 * Callbacks through which BLEChannel reports Bluetooth state, scan and connection events, finished
 * descriptor setup and assembled hex responses; BLEChannel casts the implementation to Context on
 * reset and config responses.
 */
package it.garnotix.ble.core;

import it.garnotix.ble.core.datamodel.Device;

public interface BLEChannelListener {
    void onDeviceDisconnected();

    void onDeviceDisconnectError(boolean resetOrConfigCompleted);

    boolean gattConnected(Device device);

    void scanStopped();

    void enableBluetooth();

    void notifyDataSetChanged();

    void displayServicesCompleted();

    void resetDataAvailable(String resetConfigResponse, Device device);

    void configDataAvailable(String resetConfigResponse, Device device);

    void secretDataAvailable(String secretResponse, Device device);

    void priceListDataAvailable(int currentIndex, String priceList, Device device);
}
