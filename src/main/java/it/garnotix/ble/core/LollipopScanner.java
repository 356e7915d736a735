/*
 * Runs one time-limited BLE scan at a time with the platform BluetoothLeScanner, matching only
 * advertisements that carry one of six service UUIDs from ConstantsBLE. startScanning builds the
 * filters, starts the scan and schedules stopScanning after ConstantsBLE.SCAN_PERIOD. Every result
 * with a scan record goes to the observer together with the operation type given at construction.
 * isScanning blocks overlapping starts and makes stopScanning do nothing when no scan is running.
 */
package it.garnotix.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class LollipopScanner {

    private static final String LOG_TAG = "LollipopScanner";

    private WeakReference<LollipopScannerObserver> observerWeakReference;

    private BluetoothLeScanner bluetoothLEScanner;
    private BluetoothAdapter bluetoothAdapter;

    private Handler mHandler;
    private ScanCallback scanCallback = new LollipopScanCallback();

    /**
     * Passed back unchanged with each discovered device.
     */
    private OperationType operationType;

    private boolean isScanning = false;

    LollipopScanner(LollipopScannerObserver observer, BluetoothAdapter bluetoothAdapter, OperationType operationType) {
        this.observerWeakReference = new WeakReference<>(observer);
        this.bluetoothAdapter = bluetoothAdapter;
        // new Handler() binds to the looper of the constructing thread, so the scanner must be
        // created on a thread that has one; the stop timer runs there.
        this.mHandler = new Handler();
        this.operationType = operationType;
    }

    void startScanning() {
        // A second call while a scan runs is ignored, so only one stop timer is ever pending.
        if (!isScanning) {
            isScanning = true;

            bluetoothLEScanner = bluetoothAdapter.getBluetoothLeScanner();
            // getBluetoothLeScanner() returns null while Bluetooth is off; the flag is reset so a
            // later call can try again.
            if (bluetoothLEScanner == null) {
                isScanning = false;
                return;
            }

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A result is reported if it fits any one filter in this list, and each filter
            // requires only its advertised service UUID.
            List<ScanFilter> filters = new ArrayList<>();

            ParcelUuid Fast_Wash_UUID = ParcelUuid.fromString(ConstantsBLE.FIRMWARE_7_ADVERTISED_SERVICE_UUID);
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(Fast_Wash_UUID);
            ScanFilter scanFilter = builder.build();
            filters.add(scanFilter);

            ParcelUuid Fast_Wash2_UUID = ParcelUuid.fromString(ConstantsBLE.FIRMWARE_8_ADVERTISED_SERVICE_UUID);
            ScanFilter.Builder builder2 = new ScanFilter.Builder();
            builder2.setServiceUuid(Fast_Wash2_UUID);
            ScanFilter scanFilter2 = builder2.build();
            filters.add(scanFilter2);

            ParcelUuid Fast_Wash3_UUID = ParcelUuid.fromString(ConstantsBLE.FIRMWARE_9_ADVERTISED_SERVICE_UUID);
            ScanFilter.Builder builder3 = new ScanFilter.Builder();
            builder3.setServiceUuid(Fast_Wash3_UUID);
            ScanFilter scanFilter3 = builder3.build();
            filters.add(scanFilter3);

            ParcelUuid Spring_UUID = ParcelUuid.fromString(ConstantsBLE.FIRMWARE_10_ADVERTISED_SERVICE_UUID);
            ScanFilter.Builder builder4 = new ScanFilter.Builder();
            builder4.setServiceUuid(Spring_UUID);
            ScanFilter scanFilter4 = builder4.build();
            filters.add(scanFilter4);

            ParcelUuid iE2_UUID = ParcelUuid.fromString(ConstantsBLE.FIRMWARE_10_ADVERTISED_SERVICE_UUID_SPEAK);
            ScanFilter.Builder builder5 = new ScanFilter.Builder();
            builder5.setServiceUuid(iE2_UUID);
            ScanFilter scanFilter5 = builder5.build();
            filters.add(scanFilter5);

            ParcelUuid QProb_UUID = ParcelUuid.fromString(ConstantsBLE.FIRMWARE_11_ADVERTISED_SERVICE_UUID);
            ScanFilter.Builder builder6 = new ScanFilter.Builder();
            builder6.setServiceUuid(QProb_UUID);
            ScanFilter scanFilter6 = builder6.build();
            filters.add(scanFilter6);

            Log.d(LOG_TAG, "Settato filtro");


            bluetoothLEScanner.startScan(filters, settings, scanCallback);

            // Stop the scan automatically after 5 seconds
            mHandler.postDelayed(this::stopScanning, ConstantsBLE.SCAN_PERIOD);
        }
    }

    void stopScanning() {
        Log.d(LOG_TAG, "stopScanning");
        if (isScanning) {
            // The timer of this scan must not stop a later one.
            mHandler.removeCallbacksAndMessages(null);
            // stopScan must receive the same callback object given to startScan, which is why
            // scanCallback is a single field.
            bluetoothLEScanner.stopScan(scanCallback);
            if (observerWeakReference.get() != null) {
                observerWeakReference.get().scanStopped();
            }
            // The flag clears only after scanStopped returns, so a startScanning call made from
            // inside scanStopped is ignored.
            isScanning = false;
        }
    }

    /**
     * Both result paths skip results without a scan record, since the observer receives the
     * record. A failed scan is only logged and leaves isScanning true until the timer calls
     * stopScanning.
     */
    private class LollipopScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (observerWeakReference.get() != null && result.getScanRecord() != null) {
                observerWeakReference.get().deviceDiscovered(result.getDevice(), result.getScanRecord(), operationType);
            }

            Log.i(LOG_TAG, "onLeScan - name: " + result.getDevice().getName() +
                    " device: " + result.getDevice().getAddress() + " - rssi: " + result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Each batched result is handled the same way as a single result.
            for (ScanResult result : results) {
                if (observerWeakReference.get() != null && result.getScanRecord() != null) {
                    observerWeakReference.get().deviceDiscovered(result.getDevice(), result.getScanRecord(), operationType);
                }
                Log.i(LOG_TAG, "onBatchScanResults() - results: " + result.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(LOG_TAG, "onScanFailed() - error code: " + errorCode);
        }
    }

}
