package it.garnotix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import it.garnotix.ble.core.BLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth LE vending controller (a device), over Robolectric's Bluetooth shadows.
 * It advertises its machine id, location byte, merchant id and serial field in its scan record
 * under its firmware's service UUID, accepts the GATT connection, offers the controller's service
 * (its indicating characteristics with a configuration and a user description descriptor),
 * and answers the secret packet on the secret characteristic (in 20-byte notifications) and, once
 * the secret was given, a reset (type 2), configuration (type 1) or price-list (types 5-10) packet
 * on the management characteristic, with an answer of that type (a price list meant for another
 * machine gets its failure type, 6 more). A configuration or reset changes what it advertises.
 * Answers are as long as its firmware's: 34 bytes, 37 for firmware 10 and 11, 43 for Tritech.
 * The packets are those BackendStandIn hands out.
 */
public class BleControllerStandIn {
    public static final String FIRMWARE_8 = "65a7daed-c24e-4e5f-b9a1-55ad1092a0ea";
    public static final String FIRMWARE_10 = "61638842-bb05-4a55-9d72-c5b88ae8d29c";
    private static final UUID SERVICE = UUID.fromString("65a7daed-c24e-4e5f-b9a1-55ad1092a0ea");
    private static final UUID WRITE_MANAGEMENT = UUID.fromString("a67a2284-d76d-4c3b-82bf-603d549677d2");
    private static final UUID WRITE_SECRET = UUID.fromString("34287201-1c44-4ee8-affb-fbf920753116");
    private static final UUID SECRET = UUID.fromString("240c2db6-a78b-4a00-815c-698f50c7144c");
    private static final UUID MANAGEMENT = UUID.fromString("4195512c-97c5-4115-b703-bb2a7287321d");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

    private static final List<BleControllerStandIn> onAir = new ArrayList<>();

    public final String address;
    public final String firmwareUuid;
    public final int answerLength;
    public String friendlyName;
    public int machineId;
    public int merchantId;
    public int locationByte;
    public byte[] serialField;
    /** When set, the controller goes out of range when the operation's packet arrives. */
    public boolean goesAway;
    /** Every packet the app wrote to this controller, in order. */
    public final List<byte[]> written = new ArrayList<>();
    /** The descriptors the app wrote, in order. */
    public final List<UUID> descriptorsWritten = new ArrayList<>();
    private boolean secretGiven;

    /** The phone's part: Bluetooth on, and the app's BLEService bound when the app binds it. */
    public static void phone() {
        onAir.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BLEService.class);
        BLEService service = Robolectric.buildService(BLEService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BLEService.class), service.onBind(intent));
    }

    public BleControllerStandIn(String address, String friendlyName, String firmwareUuid, int answerLength,
                                int machineId, int merchantId, int locationByte, byte[] serialField) {
        this.address = address;
        this.friendlyName = friendlyName;
        this.firmwareUuid = firmwareUuid;
        this.answerLength = answerLength;
        this.machineId = machineId;
        this.merchantId = merchantId;
        this.locationByte = locationByte;
        this.serialField = serialField;
        onAir.add(this);
        shadowOf(device()).setGattConnectionInterceptor(this::connected);
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Every controller on the air advertises once to the scans running, as their filters allow. */
    public static void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (BleControllerStandIn controller : onAir) {
            shadowOf(controller.device()).setName(controller.friendlyName);
            ScanResult result = new ScanResult(controller.device(), ScanRecord.parseFromBytes(controller.scanRecord()),
                    -60, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
                for (ScanFilter filter : scan.scanFilters()) {
                    if (filter.matches(result)) {
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        break;
                    }
                }
            }
        }
    }

    /** Flags, the service UUID, and manufacturer data whose fields end at byte 51. */
    private byte[] scanRecord() {
        ByteBuffer record = ByteBuffer.allocate(52);
        record.put(new byte[]{2, 1, 6, 17, 7});
        UUID uuid = UUID.fromString(firmwareUuid);
        record.put(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits()).array());
        record.put(new byte[]{30, (byte) 0xFF, 0x34, 0x12});
        record.position(43);
        record.putShort((short) machineId).put((byte) locationByte).putShort((short) merchantId).put(serialField);
        return record.array();
    }

    private void connected(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_MANAGEMENT, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_SECRET, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        for (UUID indicated : new UUID[]{SECRET, MANAGEMENT}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(indicated, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
            characteristic.addDescriptor(new BluetoothGattDescriptor(USER_DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
            service.addCharacteristic(characteristic);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            private boolean linked;

            /** A link already down reports nothing more, as a device's does. */
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                boolean wasLinked = linked;
                linked = newState == BluetoothProfile.STATE_CONNECTED;
                if (linked || wasLinked) {
                    app.onConnectionStateChange(g, status, newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                descriptorsWritten.add(descriptor.getUuid());
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                received(characteristic.getUuid(), characteristic.getValue().clone(), g, service, app);
            }
        });
        secretGiven = false;
        // a device answers later, not inside the call that connects it
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
    }

    private void received(UUID characteristic, byte[] packet, BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCallback app) {
        written.add(packet);
        if (characteristic.equals(WRITE_SECRET)) {
            secretGiven = true;
            byte[] answer = answer(3);
            for (int i = 0; i < answer.length; i += 20) {
                notify(app, gatt, service.getCharacteristic(SECRET), Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20)));
            }
            return;
        }
        int type = packet[0] & 0xFF;
        if (!secretGiven || packet.length < 3) {
            return;
        }
        if (goesAway) {
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyDisconnection(address));
            return;
        }
        int packetMachineId = ((packet[1] & 0xFF) << 8) | (packet[2] & 0xFF);
        if (type == 2) {
            byte[] answer = answer(2);
            friendlyName = "SELFBLUE 2.0";
            machineId = 0;
            merchantId = 0;
            locationByte = 0;
            notify(app, gatt, service.getCharacteristic(MANAGEMENT), answer);
        } else if (type == 1) {
            machineId = packetMachineId;
            merchantId = ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF);
            int locationIndex = packet.length == 70 ? 23 : 25;
            locationByte = packet[locationIndex] & 0xFF;
            friendlyName = new String(packet, 5, locationIndex - 5, StandardCharsets.US_ASCII).trim();
            notify(app, gatt, service.getCharacteristic(MANAGEMENT), answer(1));
        } else if (type >= 5 && type <= 10) {
            notify(app, gatt, service.getCharacteristic(MANAGEMENT), answer(packetMachineId == machineId ? type : type + 6));
        }
    }

    private byte[] answer(int type) {
        byte[] answer = new byte[answerLength];
        answer[0] = (byte) type;
        answer[1] = (byte) (machineId >>> 8);
        answer[2] = (byte) machineId;
        return answer;
    }

    private static void notify(BluetoothGattCallback app, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic, value);
        });
    }
}
