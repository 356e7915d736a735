/*
 * Callbacks through which BLEService reports connection results, discovered services and
 * indication payloads; gattConnected's boolean decides whether service discovery starts, and
 * writeNextDescriptor follows each descriptor write.
 */
package it.garnotix.ble.core;

import android.bluetooth.BluetoothGattService;

import it.garnotix.ble.core.datamodel.Device;

import java.util.List;

interface BLEServiceObserver {

    void gattConnectionError();

    void gattDisconnected();

    boolean gattConnected(Device device);

    void secretDataAvailable(byte[] value, Device device);

    void configDataAvailable(byte[] value, Device device);

    void resetDataAvailable(byte[] value, Device device);

    void priceListDataAvailable(int type, byte[] value, Device device);

    void writeNextDescriptor();

    void displayServices(List<BluetoothGattService> services);
}
