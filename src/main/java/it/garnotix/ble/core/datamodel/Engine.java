package it.garnotix.ble.core.datamodel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

public class Engine {
    private static Engine instance;
    private Vector<Device> devices;
    private static final Object locker = new Object();

    public static Engine getInstance() {
        // The null check is repeated inside the lock so that threads racing here still create only
        // one instance.
        if (instance == null) {
            synchronized (locker) {
                if (instance == null)
                    instance = new Engine();
            }
        }
        return instance;
    }

    public void init() {
        // This must run before any other method, because devices stays null until it does. Calling
        // it again discards every tracked device.
        devices = new Vector<>();
    }

    /**
     * Returns true only for a new address. A known device gets the new parser, but its service UUID
     * and operator merchant stay unchanged.
     */
    public boolean addBluetoothDevice(BluetoothDevice bluetoothDevice, AdvertisementParser parser, String serviceUuid, int operatorMerchantId) {

        Device device = getDeviceByAddress(bluetoothDevice.getAddress());
        if (device == null) {
            devices.add(new Device(bluetoothDevice, serviceUuid, parser, operatorMerchantId));
            return true;
        } else {
            device.updateScanRecord(parser);
        }

        return false;
    }

    public Vector<Device> getDevices() {
        return devices;
    }

    public Device getDeviceByAddress(String address) {

        for (Device device : devices) {
            if (device.getAddress().equals(address))
                return device;
        }

        return null;
    }

    public Device getDeviceByGatt(BluetoothGatt bluetoothGatt) {

        for (Device device : devices) {
            // Devices are matched by GATT object identity, not by equals.
            if (device.getBluetoothGatt() == bluetoothGatt)
                return device;
        }

        return null;
    }

    /**
     *  Clear the device's list, or only the not connected devices
     * @param keepConnectedDevices   False for clear the entire list.
     *                               True for clear only the disconnected devices
     */
    public void clearDeviceList(boolean keepConnectedDevices) {
        if (keepConnectedDevices)
        {

            for (Iterator<Device> iterator = devices.iterator(); iterator.hasNext(); ) {
                Device next = iterator.next();
                if (next.isNotConnected()) {

                    if (next.getBluetoothGatt() != null)
                        next.getBluetoothGatt().disconnect();
                    // Removing through the iterator avoids ConcurrentModificationException during
                    // the loop.
                    iterator.remove();
                }
                // Only removed devices are closed: a kept device's connection stays open.
                if (next.isNotConnected() && next.getBluetoothGatt() != null) {
                    Log.d("BLE SERVICE", "next.getBluetoothGatt().close()");
                    next.getBluetoothGatt().close();
                }
            }

        } else {
            // Clears the whole list without calling disconnect or close on any device.
            devices.clear();
        }
    }
}
