/*
 * Receives each matching scan result with its record and operation type, then scanStopped when a
 * scan ends.
 */
package it.garnotix.ble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import it.garnotix.ble.core.datamodel.OperationType;

interface LollipopScannerObserver {
    void deviceDiscovered(BluetoothDevice bluetoothDevice, ScanRecord scanRecord, OperationType operationType);

    void scanStopped();
}
