/*
 * Connects a bound BLE service to one listener. Scanning results arrive in deviceDiscovered, which
 * filters advertisements and adds devices to the Engine, and connectDevice then asks the bound
 * BLEService to connect. When the service reports GATT services, notify or indicate is enabled on
 * each characteristic that supports it. The queued descriptors are written one at a time, and each
 * next write is triggered by writeNextDescriptor. Response chunks are accumulated as hex text
 * until ResponsePacketUtil accepts the length, then forwarded to the listener, and gattConnected
 * resets this per-connection state.
 */
package it.garnotix.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import it.garnotix.ble.core.datamodel.AdvertisementParser;
import it.garnotix.ble.core.datamodel.Common;
import it.garnotix.ble.core.datamodel.Converters;
import it.garnotix.ble.core.datamodel.Device;
import it.garnotix.ble.core.datamodel.Engine;
import it.garnotix.ble.core.datamodel.OperationType;
import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.ble.core.util.ResponsePacketUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Gestisce la comunicazione BLE con i dispositivi: scansione, collegamento
 * al servizio BLE, abilitazione delle notifiche e scambio dei pacchetti.
 */
public class BLEChannel implements BLEServiceObserver, LollipopScannerObserver {
    private static final String LOG_TAG = "BLEChannel";

    /**
     * Set in displayServices to the GATT service whose UUID matches ConstantsBLE.SERVICE_UUID, and
     * stays null when no such service is reported.
     */
    private BluetoothGattService myService;
    /**
     * Assigned asynchronously in onServiceConnected and cleared on disconnect; while it is null,
     * connectDevice returns false.
     */
    private BLEService mBLEService;

    /**
     * Write targets found by UUID in displayServices; writeResetOrConfigPacket and
     * writeSecretPacket send through them.
     */
    private BluetoothGattCharacteristic resetCharacteristicWrite;
    private BluetoothGattCharacteristic secretCharacteristicWrite;

    /**
     * Holds the bindService result, so connectService binds at most once per channel but retries
     * if a bind attempt returned false.
     */
    private boolean serviceConnected = false;

    private final ServiceConnection mServiceConnection;
    /**
     * Index into mDescriptors of the descriptor to write next; set to 0 in gattConnected and
     * advanced in writeNextDescriptor.
     */
    private int currentDescriptor = 0;
    /**
     * Queue of descriptors collected in setNotification and rebuilt on each displayServices call.
     */
    private List<BluetoothGattDescriptor> mDescriptors = new ArrayList<>();
    private final LollipopScanner scanner;

    /**
     * Hex text accumulated across notifications until the length check passes; it is cleared only
     * in gattConnected, so one connection's chunks never mix with the next.
     */
    private String secretResponse = "";
    /**
     * One buffer shared by reset and config responses.
     */
    private String resetConfigResponse = "";
    /**
     * Passed along with connection errors so the listener can tell a drop after the exchange
     * finished from one before it.
     */
    private boolean resetOrConfigCompleted = false;

    /**
     * Stored by startScanning and given to the Engine for every device accepted during that scan.
     */
    private int operatorMerchantId;


    // Static reference for singleton
    private static BLEChannel sharedInstance;

    // WeakReference to the listener
    private WeakReference<BLEChannelListener> bleChannelListenerWeakReference;

    // Singleton
    private BLEChannel(Context context, BLEChannelListener listener, OperationType operationType) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Without an adapter the channel cannot scan or connect, so construction fails and
            // getSharedInstance propagates the exception.
            throw new Exception("default BluetoothAdapter is null");
        }
        // inizializzo Engine
        Engine.getInstance().init();
        // Every callback below checks get() for null because the listener can be collected while
        // the channel lives.
        bleChannelListenerWeakReference = new WeakReference<>(listener);  // Questo evita memory leak
        mServiceConnection = new BLEChannelServiceConnection();
        this.scanner = new LollipopScanner(this, adapter, operationType);
        // When Bluetooth is off no bind happens here, and connectService must be called after the
        // user enables it.
        if (adapter.isEnabled()) {
            connectService(context);
        } else {
            listener.enableBluetooth();
        }
    }


    /**
     * Restituisce l'istanza singleton di BLEChannel, creandola se necessario.
     * Se il Bluetooth è già attivo, il servizio BLE viene subito collegato.
     *
     * @param context  contesto necessario per collegare il servizio BLE
     * @param listener listener che riceve gli eventi Bluetooth
     * @param operationType tipo di operazione che si sta eseguendo
     * @return istanza singleton di BLEChannel
     */
    public static synchronized BLEChannel getSharedInstance(Context context, BLEChannelListener listener, OperationType operationType) throws Exception {
        // The arguments are used only when the instance is created; later calls return the
        // existing channel with its original listener and operation type until destroyBLEChannel
        // clears it.
        if (sharedInstance == null)
            sharedInstance = new BLEChannel(context, listener, operationType);
        return sharedInstance;
    }


    public boolean connectDevice(Device device) {
        // Only a device not yet connected is handled; all Engine devices are marked disconnected
        // first, even when the service is unbound and false is returned.
        if (device.isNotConnected()) {
            List<Device> devices = Engine.getInstance().getDevices();
            for (int i = 0; i < devices.size(); i++)
                devices.get(i).setConnected(false);

            if (mBLEService != null) {
                mBLEService.connect(device);
                return true;
            }
        }
        return false;
    }

    public void stopScanning() {
        scanner.stopScanning();
    }

    /**
     * Ottiene il BLEService dal binder e lo registra come osservato da questo canale.
     */
    private class BLEChannelServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            BLEService.LocalBinder localBinder = (BLEService.LocalBinder) binder;
            // The observer is registered before mBLEService is published, so service callbacks are
            // routed here as soon as the service can be used.
            localBinder.setObserver(BLEChannel.this);
            mBLEService = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBLEService = null;
            Log.d(LOG_TAG, "onServiceDisconnected");
        }
    }


    public void destroyBLEChannel(Context context) {
        Log.d(LOG_TAG, "mServiceConnection = " + mServiceConnection.toString());
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // that case is logged and serviceConnected is cleared either way.
            context.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Errore: " + e.getMessage());
        } finally {
            serviceConnected = false;
        }
        // Clearing the singleton makes the next getSharedInstance build a fresh channel.
        sharedInstance = null;
    }

    public void startScanning(int operatorMerchantId) {
        this.operatorMerchantId = operatorMerchantId;
        // Any current device is disconnected and the Engine list emptied, so the listed devices
        // come from this scan only.
        if (mBLEService != null)
            mBLEService.disconnect();

        Engine.getInstance().clearDeviceList(true);
        scanner.startScanning();
    }

    /**
     * @param characteristic serve per settare le notifiche
     */
    private void setProperties(BluetoothGattCharacteristic characteristic) {
        // Characteristics without notify or indicate get no subscription and no queued descriptor.
        if (Common.isSetProperty(Common.PropertyType.NOTIFY, characteristic.getProperties()) ||
                Common.isSetProperty(Common.PropertyType.INDICATE, characteristic.getProperties())) {
            setNotification(characteristic);
        }
    }

    private void setNotification(BluetoothGattCharacteristic characteristic) {

        // This enables local delivery only; the remote side also needs its descriptor written,
        // which is queued here and written later by writeCurrentDescriptor.
        mBLEService.setCharacteristicNotification(characteristic, true);

        // Serve per abilitare notifiche e indicazioni
        List<BluetoothGattDescriptor> descriptors = getCharacteristicDescriptors(characteristic);

        if (descriptors != null) {

            for (BluetoothGattDescriptor singleDescriptor : descriptors) {
                // Only the descriptor matching DESCRIPTOR_TO_WRITE_UUID is queued; the
                // characteristic's other descriptors are ignored.
                if (singleDescriptor.getUuid().toString().equals(ConstantsBLE.DESCRIPTOR_TO_WRITE_UUID)) {
                    mDescriptors.add(singleDescriptor);

                }
            }
        }

    }

    /**
     * @param characteristic usato per abilitare le notifiche
     * @return lista dei descriptors
     */
    private List<BluetoothGattDescriptor> getCharacteristicDescriptors(BluetoothGattCharacteristic characteristic) {
        Log.d(LOG_TAG, "getCharacteristicDescriptors");

        if (myService == null && characteristic == null)
            return null;
        return characteristic.getDescriptors();
    }

    /**
     * Scrive il descrittore corrente; al termine della lista notifica il listener.
     */
    private void writeCurrentDescriptor() {
        Log.d(LOG_TAG, "writeCurrentDescriptor");
        // With an empty queue nothing is written and displayServicesCompleted is never called.
        if (mDescriptors != null && mDescriptors.size() > 0) {
            if (currentDescriptor < mDescriptors.size()) {
                BluetoothGattDescriptor descriptor = mDescriptors.get(currentDescriptor);
                Log.d(LOG_TAG, "Caratteristica: " + descriptor.getCharacteristic().getUuid().toString());
                Log.d(LOG_TAG, "Descrittore: " + descriptor.getUuid().toString());

                // Indication is chosen whenever the characteristic supports it, otherwise
                // notification; a characteristic with both properties gets
                // ENABLE_INDICATION_VALUE.
                boolean lbProp = Common.isSetProperty(Common.PropertyType.INDICATE, descriptor.getCharacteristic().getProperties());
                byte[] bNotification = (lbProp) ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                String message = (lbProp) ? "indicate" : "notification";
                Log.d("Valore da scrivere: ", message);
                boolean success = descriptor.setValue(bNotification);
                Log.d("Success: ", Boolean.toString(success));
                // Only one descriptor write is issued here, and the next waits for
                // writeNextDescriptor, since Android GATT accepts one outstanding operation at a
                // time.
                mBLEService.writeDescriptor(descriptor);
            } else {
                // Reached once the index passes the last entry: with 2 queued descriptors, indices
                // 0 and 1 are written and the third call reports completion.
                if (bleChannelListenerWeakReference.get() != null)
                    bleChannelListenerWeakReference.get().displayServicesCompleted();
            }
        }
    }

    /**
     * @param characteristic caratteristica su cui scrivere
     * @param bytes          dati scritti tramite il BLEService
     */
    private void writeValue(BluetoothGattCharacteristic characteristic, byte[] bytes) {
        // The value is stored on the characteristic object before the service writes it.
        characteristic.setValue(bytes);
        mBLEService.writeCharacteristic(characteristic);
    }

    @Override
    public void displayServices(List<BluetoothGattService> gattServices) {
        // Rebuilt per discovery so descriptors from an earlier connection are not written again.
        mDescriptors = new ArrayList<>();
        for (int i = 0; i < gattServices.size(); i++) {
            BluetoothGattService gattService = gattServices.get(i);
            if (gattServices.get(i).getUuid().toString().equals(ConstantsBLE.SERVICE_UUID)) {
                myService = gattService;
                List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
                for (int j = 0; j < characteristicList.size(); j++) {
                    BluetoothGattCharacteristic gattCharacteristic = characteristicList.get(j);
                    String uuid = gattCharacteristic.getUuid().toString();

                    switch (uuid) {
                        case ConstantsBLE.CHARACTERISTIC_RESET_AND_CONFIGURATION_WRITE: {
                            resetCharacteristicWrite = gattCharacteristic;
                            break;
                        }
                        case ConstantsBLE.CHARACTERISTIC_SECRET_CODE_WRITE:
                            secretCharacteristicWrite = gattCharacteristic;
                            break;
                    }
                    // Every characteristic of the matched service is checked for notify or
                    // indicate, not only the two write targets.
                    setProperties(gattCharacteristic);
                }
            }
        }
        // Starts the descriptor chain at currentDescriptor, which gattConnected set to 0.
        writeCurrentDescriptor();
    }

    @Override
    public void secretDataAvailable(byte[] bytes, Device device) {
        // One response can arrive in several notifications, so each chunk's hex is appended and
        // the listener is called only once the total length matches what ResponsePacketUtil
        // expects for this device.
        secretResponse += Converters.bytesToHex(bytes);

        if (ResponsePacketUtil.packetLengthIsCorrect(secretResponse, device)) {
            if (bleChannelListenerWeakReference.get() != null)
                bleChannelListenerWeakReference.get().secretDataAvailable(secretResponse, device);
        }
    }

    @Override
    public void resetDataAvailable(byte[] bytes, Device device) {
        resetConfigResponse += Converters.bytesToHex(bytes);

        if (ResponsePacketUtil.packetLengthIsCorrect(resetConfigResponse, device)) {
            resetOrConfigCompleted = true;
            if (bleChannelListenerWeakReference.get() != null) {
                // The listener is cast to Context to unbind, so it must be a Context; the channel
                // is torn down before the listener receives the response.
                destroyBLEChannel((Context) bleChannelListenerWeakReference.get());
                bleChannelListenerWeakReference.get().resetDataAvailable(resetConfigResponse, device);
            }
        }
    }

    @Override
    public void configDataAvailable(byte[] bytes, Device device) {
        // Appends to the same buffer as reset responses.
        resetConfigResponse += Converters.bytesToHex(bytes);

        if (ResponsePacketUtil.packetLengthIsCorrect(resetConfigResponse, device)) {
            resetOrConfigCompleted = true;
            if (bleChannelListenerWeakReference.get() != null) {
                destroyBLEChannel((Context) bleChannelListenerWeakReference.get());
                bleChannelListenerWeakReference.get().configDataAvailable(resetConfigResponse, device);
            }
        }
    }

    @Override
    public void priceListDataAvailable(int currentIndex, byte[] bytes, Device device) {
        // Price list chunks are not accumulated; each is forwarded with its index as it arrives.
        String priceList = Converters.bytesToHex(bytes);

        resetOrConfigCompleted = true;
        if (bleChannelListenerWeakReference.get() != null)
            bleChannelListenerWeakReference.get().priceListDataAvailable(currentIndex, priceList, device);
    }

    public void writeSecretPacket(byte[] bytes) {
        writeValue(secretCharacteristicWrite, bytes);
    }

    public void writeResetOrConfigPacket(byte[] bytes) {
        writeValue(resetCharacteristicWrite, bytes);
    }

    public void connectService(Context context) {
        if (!serviceConnected) {
            Intent bleServiceIntent = new Intent(context, BLEService.class);
            // BIND_AUTO_CREATE starts the service if needed, and mBLEService arrives later through
            // onServiceConnected.
            serviceConnected = context.bindService(bleServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void writeNextDescriptor() {
        // Called by the service after each descriptor write; advancing and then writing keeps the
        // chain sequential.
        currentDescriptor++;
        writeCurrentDescriptor();
    }

    @Override
    public boolean gattConnected(Device device) {
        // Resets per-connection state so descriptors are written from the first and responses
        // start empty.
        currentDescriptor = 0;
        secretResponse = "";
        resetConfigResponse = "";
        resetOrConfigCompleted = false;
        if (bleChannelListenerWeakReference.get() != null)
            return bleChannelListenerWeakReference.get().gattConnected(device);

        // With no live listener, false is returned to the service.
        return false;
    }

    @Override
    public void gattDisconnected() {
        if (bleChannelListenerWeakReference.get() != null)
            bleChannelListenerWeakReference.get().onDeviceDisconnected();
    }

    @Override
    public void gattConnectionError() {
        if (bleChannelListenerWeakReference.get() != null)
            bleChannelListenerWeakReference.get().onDeviceDisconnectError(resetOrConfigCompleted);
    }

    @Override
    public void scanStopped() {
        if (bleChannelListenerWeakReference.get() != null)
            bleChannelListenerWeakReference.get().scanStopped();
    }

    @Override
    public void deviceDiscovered(BluetoothDevice device, ScanRecord advertisementData, OperationType operationType) {
        Log.d(LOG_TAG, "scanRecordString: " + Converters.bytesToHex(advertisementData.getBytes()));

        AdvertisementParser advertisementParser = null;

        try {
            // An advertisement that fails to parse is dropped instead of propagating the error.
            advertisementParser = new AdvertisementParser(Converters.bytesToHex(advertisementData.getBytes()));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Errore in deviceDiscovered(): " + e.getMessage());
            return;
        }

        List<ParcelUuid> deviceServiceUuids = advertisementData.getServiceUuids();

        if (deviceServiceUuids == null || deviceServiceUuids.isEmpty())
            return;

        // Only the first advertised service UUID is stored with the device.
        String serviceUuid = deviceServiceUuids.get(0).toString();


        // Master operations keep only master devices, CONFIGURE_SLAVE keeps only non-master ones,
        // and any other operation type keeps all.
        switch (operationType) {
            case CONFIGURE_MASTER:
            case PRICE_LIST_MASTER:
                if (!advertisementParser.isMasterDevice())
                    return;
                break;

            case CONFIGURE_SLAVE:
                if (advertisementParser.isMasterDevice())
                    return;
                break;

            default:
                break;
        }

        Engine.getInstance().addBluetoothDevice(device, advertisementParser, serviceUuid, operatorMerchantId);

        // The listener refreshes its list after each accepted device.
        if (bleChannelListenerWeakReference.get() != null)
            bleChannelListenerWeakReference.get().notifyDataSetChanged();

    }
}
