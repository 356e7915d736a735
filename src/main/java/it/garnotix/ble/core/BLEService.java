/*
 * Manages Bluetooth LE GATT connections for Device objects held by Engine and reports events to
 * one observer registered through LocalBinder. A client binds, calls setObserver, then
 * connect(device), which posts to the main thread and opens or reopens that device's
 * BluetoothGatt. The platform answers through SelfBlueGattCallback. On a successful connection the
 * callback stores the device in connectedDevice and, if the observer agrees, starts service
 * discovery a second later. The read, write, notification and descriptor methods act only while
 * connectedDevice and its GATT are set, indications are sorted by UUID and first byte before
 * reaching the observer, and unbinding closes every device's GATT.
 */
package it.garnotix.ble.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import it.garnotix.ble.core.datamodel.Converters;
import it.garnotix.ble.core.datamodel.Device;
import it.garnotix.ble.core.datamodel.Engine;
import it.garnotix.ble.core.util.ConstantsBLE;

import java.lang.ref.WeakReference;
import java.util.List;

public class BLEService extends Service {

    private static final String LOG_TAG = "BLEService";

    /**
     * The device whose connection last reached STATE_CONNECTED. It is set only in
     * onConnectionStateChange, and cleared by disconnect() and on every failed or disconnected
     * state; the GATT operation methods and the indication handler do nothing while it is null.
     */
    private Device connectedDevice;

    /**
     * Delays for a connect attempt and for starting service discovery after a connection is
     * reported; both are posted on uiHandler.
     */
    private static final int CONNECTION_DELAY_MILLIS = 300;
    private static final int SERVICE_DISCOVERY_DELAY_MILLIS = 1000;

    /**
     * Bound to the main looper in the constructor, so connect attempts and discoverServices run on
     * the main thread even when a GATT callback triggers them.
     */
    private Handler uiHandler;

    /**
     * Held weakly so the service does not keep the observer alive, and each use checks get() for
     * null. setObserver must have run before the first connection-state callback, because that
     * callback calls get() on this field directly.
     */
    private WeakReference<BLEServiceObserver> observerWeakReference;

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    /**
     * Closes every GATT known to Engine once all clients have unbound, so a later connect starts
     * with a fresh connectGatt call.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    private final BluetoothGattCallback mGattCallback = new SelfBlueGattCallback();

    public BLEService() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * In-process binder: the client receives the service instance directly and registers its
     * observer here; calling setObserver again replaces the previous observer.
     */
    class LocalBinder extends Binder {
        BLEService getService() {
            return BLEService.this;
        }

        void setObserver(BLEServiceObserver observer) {
            observerWeakReference = new WeakReference<>(observer);
        }
    }

    /**
     * After CONNECTION_DELAY_MILLIS on the main thread it counts the attempt. It then either
     * creates the device's GATT with autoConnect false, forcing LE transport on API 23 and later,
     * or asks an existing GATT to reconnect. The outcome arrives in onConnectionStateChange;
     * connectedDevice is not set here.
     */
    @SuppressLint("MissingPermission")
    public void connect(final Device device) {
        Log.i(LOG_TAG, "connecting device");
        uiHandler.postDelayed(() -> {
            device.incrementConnectionAttempts();
            Log.d(LOG_TAG, "ConnectionAttempts: " + device.getConnectionAttempts());
            if (device.getBluetoothGatt() == null) {
                device.setBluetoothGatt(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        device.getBluetoothDevice().connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE) :
                        device.getBluetoothDevice().connectGatt(this, false, mGattCallback));

            } else if (device.getBluetoothGatt() != null) {
                device.getBluetoothGatt().connect();
            }

        }, CONNECTION_DELAY_MILLIS);
    }

    /**
     * Disconnects the current device's link but does not close its GATT, so connect can reuse it.
     * connectedDevice is cleared at once, so the STATE_DISCONNECTED callback that follows finds it
     * already null.
     */
    @SuppressLint("MissingPermission")
    public void disconnect() {
        if (connectedDevice != null && connectedDevice.getBluetoothGatt() != null) {
            Log.d(LOG_TAG, "Disconnect su device.getBluetoothGatt()");
            connectedDevice.getBluetoothGatt().disconnect();
            connectedDevice = null;
        }
    }

    /**
     * The return value only says whether the platform accepted the request. The read result
     * arrives in onCharacteristicRead, which only logs it and passes nothing to the observer.
     */
    @SuppressLint("MissingPermission")
    public boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {

        // Only possible while a device is connected
        boolean operationResult = false;
        if (connectedDevice != null && connectedDevice.getBluetoothGatt() != null) {
            operationResult = connectedDevice.getBluetoothGatt().readCharacteristic(characteristic);
        }
        return operationResult;
    }

    /**
     * Sends whatever value is already stored in the characteristic; completion reaches only
     * onCharacteristicWrite, which logs it, so the return value is the only feedback the caller
     * gets.
     */
    @SuppressLint("MissingPermission")
    public boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {

        // Only possible while a device is connected
        boolean operationResult = false;
        if (connectedDevice != null && connectedDevice.getBluetoothGatt() != null) {
            operationResult = connectedDevice.getBluetoothGatt().writeCharacteristic(characteristic);
        }
        return operationResult;
    }

    /**
     * Changes only the local subscription; the remote device must also have its configuration
     * descriptor written through writeDescriptor before indications reach onCharacteristicChanged.
     */
    @SuppressLint("MissingPermission")
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {

        // Only possible while a device is connected
        boolean operationResult = false;
        if (connectedDevice != null && connectedDevice.getBluetoothGatt() != null) {
            operationResult = connectedDevice.getBluetoothGatt().setCharacteristicNotification(characteristic, enabled);
        }
        return operationResult;
    }

    /**
     * Each completed write triggers observer.writeNextDescriptor in onDescriptorWrite, which is
     * how a sequence of descriptor writes is paced.
     */
    @SuppressLint("MissingPermission")
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {

        // Only possible while a device is connected
        boolean operationResult = false;
        if (connectedDevice != null && connectedDevice.getBluetoothGatt() != null) {
            operationResult = connectedDevice.getBluetoothGatt().writeDescriptor(descriptor);
        }
        return operationResult;
    }

    /**
     * Closes and drops the GATT of every device in Engine, not only connectedDevice, so each
     * device's next connect goes through connectGatt again.
     */
    @SuppressLint("MissingPermission")
    private void close() {
        Log.d(LOG_TAG, "close()");

        for (Device device : Engine.getInstance().getDevices()) {
            if (device.getBluetoothGatt() != null) {
                device.getBluetoothGatt().close();
                device.setBluetoothGatt(null);
            }
        }
    }

    /**
     * Retries while the attempt count is below ConstantsBLE.MAX_CONNECTION_ATTEMPTS; connect
     * increments the count only when its delayed task runs. With a limit of 3, a failure at count
     * 1 retries, one at 2 retries again, and one at 3 returns false, so at most three attempts are
     * made. A null device or a spent budget returns false and the caller tears the connection
     * down.
     */
    @SuppressLint("MissingPermission")
    private boolean tryingReconnection(Device device, int status, int newState) {
        if (device == null) {
            return false;
        }
        int connectionAttempts = device.getConnectionAttempts();
        Log.e(LOG_TAG, "Connection Error - status: " + status + " - new state: " + newState + "old connectionAttempts: " + connectionAttempts);

        if (connectionAttempts < ConstantsBLE.MAX_CONNECTION_ATTEMPTS) {
            connect(device);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The single mGattCallback is passed to every connectGatt call, so it receives events for all
     * devices; Engine.getDeviceByGatt maps each event back to its Device.
     */
    private class SelfBlueGattCallback extends BluetoothGattCallback {

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Log.i(LOG_TAG, "onConnectionStateChange - status: " + status + " - new state: " + newState);
            final Device device = Engine.getInstance().getDeviceByGatt(gatt);

            // Without a live observer the event is dropped entirely, including the device and
            // connectedDevice bookkeeping below.
            if (observerWeakReference.get() == null) {
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    if (device != null) {
                        device.setConnected(false);
                    }
                    // Clean disconnect: the device is marked, the link is dropped without closing
                    // the GATT, and the observer is told.
                    disconnect();
                    connectedDevice = null;
                    observerWeakReference.get().gattDisconnected();

                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A connection on a GATT that Engine does not know is reported as an error
                    // rather than stored.
                    if (device == null) {
                        Log.e(LOG_TAG, "Device is null");

                        connectedDevice = null;
                        observerWeakReference.get().gattConnectionError();
                        return;
                    }

                    device.setConnected(true);
                    connectedDevice = device;
                    // The observer's return value decides whether services are discovered;
                    // discovery starts after SERVICE_DISCOVERY_DELAY_MILLIS on the main thread and
                    // its result comes to onServicesDiscovered.
                    if (observerWeakReference.get().gattConnected(device)) {
                        uiHandler.postDelayed(() -> {
                            boolean discoveryHasStarted = gatt.discoverServices();
                            Log.d(LOG_TAG, "discoveryHasStarted: " + discoveryHasStarted);
                        }, SERVICE_DISCOVERY_DELAY_MILLIS);
                    }
                }
            } else if (status == 133) {
                // Status 133 followed by STATE_DISCONNECTED is retried through tryingReconnection
                // while attempts remain. Any other 133 case, or a spent retry budget, falls
                // through to the same teardown as other failures.
                Log.e(LOG_TAG, "onConnectionStateChange - status: 133 - new state: " + newState);
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    if (tryingReconnection(device, status, newState)) {
                        return;
                    }
                }
                Log.e(LOG_TAG, "onConnectionStateChange - status: " + status + " - new state: " + newState);
                if (device != null) {
                    device.setConnected(false);
                }

                // The call is wrapped so an exception from the platform cannot stop
                // connectedDevice being cleared and the observer being told.
                try {
                    gatt.disconnect();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Errore: eccezione su gatt.disconnect() on newState == " +
                            "BluetoothProfile.STATE_DISCONNECTED");
                }

                connectedDevice = null;
                observerWeakReference.get().gattConnectionError();
            } else {
                // Any other non-success status is treated as a failed connection, with no retry.
                Log.e(LOG_TAG, "onConnectionStateChange - status: " + status + " - new state: " + newState);

                if (device != null) {
                    device.setConnected(false);
                }

                try {
                    gatt.disconnect();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Errore: eccezione su gatt.disconnect() on newState == " +
                            "BluetoothProfile.STATE_DISCONNECTED");
                }

                connectedDevice = null;
                observerWeakReference.get().gattConnectionError();
            }
        }

        /**
         * A failed discovery is reported as a connection error. On success, services are passed on
         * only when the discovering GATT belongs to the device in connectedDevice, compared by
         * address; a discovery for another device is only logged.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Log.i(LOG_TAG, "onServicesDiscovered - status: " + status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(LOG_TAG, "onServicesDiscovered - status: " + status);
                if (observerWeakReference.get() != null) {
                    observerWeakReference.get().gattConnectionError();
                }
                return;
            } else {
                Log.d("onServicesDiscovered", "getDevice GATT_SUCCESS");
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService sv : services) {
                    Log.d("Service: ", sv.getUuid().toString());
                }
                Device device = Engine.getInstance().getDeviceByGatt(gatt);

                if (observerWeakReference.get() != null) {
                    if (device == null) {
                        Log.e(LOG_TAG, "Errore: in onServicesDiscovered device = null o " +
                                "device.getAddress() = null");
                        observerWeakReference.get().gattConnectionError();
                        return;
                    } else if (connectedDevice != null && device.getAddress().equals(connectedDevice.getAddress())) {
                        observerWeakReference.get().displayServices(services);
                    }

                }
            }
        }

        /**
         * Read and write completions are only logged; no value or status reaches the observer.
         */
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic,
                                         final int status) {
            Log.i(LOG_TAG, "onCharacteristicRead - status: " + status + "  - UUID: "
                    + characteristic.getUuid());
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            Log.i(LOG_TAG, "onCharacteristicWrite - status: " + status + "  - UUID: "
                    + characteristic.getUuid());
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor,
                                      final int status) {
            // The observer is asked for the next write whatever the status, so a failed write does
            // not stop the sequence.
            if (observerWeakReference.get() != null) {
                observerWeakReference.get().writeNextDescriptor();
            }

            Log.i(LOG_TAG, "onDescriptorWrite - status: " + status + "  - UUID: "
                    + descriptor.getUuid());
        }

        /**
         * Indications are routed by UUID text. UUID.toString() yields lowercase, so a ConstantsBLE
         * case label matches only if written in lowercase; any other UUID is ignored.
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            if (characteristic != null && characteristic.getUuid() != null) {
                Log.d(LOG_TAG, "onCharacteristicChanged - UUID: " + characteristic.getUuid());
                if (observerWeakReference.get() == null) {
                    return;
                }
                if (connectedDevice == null) {
                    return;
                }
                if (characteristic.getValue() != null) {
                    switch (characteristic.getUuid().toString()) {
                        case ConstantsBLE.RESET_AND_CONFIGURATION_CHARACTERISTIC_INDICATE: // Management (Config Data, Reset Data, Price List Data)
                        {
                            String discriminate = Converters.bytesToHex(characteristic.getValue());
                            Log.d(LOG_TAG, "discriminate: " + discriminate);

                            // The hex text is built before this check, but substring below needs
                            // at least two characters, so this empty-value return must stay ahead
                            // of it.
                            if (characteristic.getValue().length == 0) {
                                return;
                            }

                            // The first two hex characters are read base 16 as the packet type.
                            // Text starting "0A" gives 10, which falls in the 5 to 16 range and
                            // goes to priceListDataAvailable with type 10; 3, 4 and values above
                            // 16 are only logged.
                            String responseTypeStr = discriminate.substring(0, 2);
                            int responseType = Integer.parseInt(responseTypeStr, 16);
                            Log.d(LOG_TAG, "responseType: " + responseType);

                            if (responseType == 1) // configData
                            {
                                observerWeakReference.get().configDataAvailable(characteristic.getValue(), connectedDevice);
                            } else if (responseType == 2) // resetData
                            {
                                observerWeakReference.get().resetDataAvailable(characteristic.getValue(), connectedDevice);
                            } else if (responseType >= 5 && responseType <= 16) // priceList
                            {
                                observerWeakReference.get().priceListDataAvailable(responseType, characteristic.getValue(), connectedDevice);
                            } else {
                                Log.e(LOG_TAG, "Errore: pacchetto di tipo non previsto");
                            }
                        }
                        break;

                        case ConstantsBLE.SECRET_CHARACTERISTIC_INDICATE: // Secret
                            // Secret data is passed on without its content being examined.
                            observerWeakReference.get().secretDataAvailable(characteristic.getValue(), connectedDevice);
                            break;
                    }
                }
            }
        }
    }

}
