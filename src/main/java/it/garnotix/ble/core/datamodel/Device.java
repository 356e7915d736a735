package it.garnotix.ble.core.datamodel;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import it.garnotix.ble.core.util.ConstantsBLE;

/**
 * A controller found by the scan: its Bluetooth device, the GATT opened on it, and what its latest
 * advertisement says. operatorMerchantId is the merchant of the operator who scanned it.
 */
public class Device {
    private final BluetoothDevice bluetoothDevice;
    private final String serviceUuid;
    private final int operatorMerchantId;
    private AdvertisementParser advertisementParser;
    private BluetoothGatt bluetoothGatt;
    private int connectionAttempts = 0;
    private boolean connected = false;

    public Device(BluetoothDevice bluetoothDevice, String serviceUuid, AdvertisementParser advertisementParser, int operatorMerchantId) {
        this.bluetoothDevice = bluetoothDevice;
        this.serviceUuid = serviceUuid;
        this.advertisementParser = advertisementParser;
        this.operatorMerchantId = operatorMerchantId;
    }

    public String getAddress() {
        return bluetoothDevice.getAddress();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public int getConnectionAttempts() {
        return connectionAttempts;
    }

    public void incrementConnectionAttempts() {
        connectionAttempts++;
    }

    public boolean isNotConnected() {
        return !connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void updateScanRecord(AdvertisementParser advertisementParser) {
        this.advertisementParser = advertisementParser;
    }

    @SuppressLint("MissingPermission")
    public String getFriendlyName() {
        return bluetoothDevice.getName();
    }

    public String getSerialNumber() {
        return advertisementParser.getSerialNumber();
    }

    public int getLocationCode() {
        return advertisementParser.getLocationCode();
    }

    public int getMachineId() {
        return advertisementParser.getMachineId();
    }

    public int getMerchantId() {
        return advertisementParser.getMerchantId();
    }

    public int getPolicyMask() {
        return advertisementParser.getPolicy();
    }

    public boolean isMaster() {
        return advertisementParser.isMasterDevice();
    }

    public boolean isBusy() {
        return advertisementParser.isBusy();
    }

    /**
     * A controller that was never configured advertises the factory friendly name.
     */
    public boolean isConfigured() {
        return !ConstantsBLE.FRIENDLY_NAME_NOT_CONFIGURED_MACHINE.equals(getFriendlyName());
    }

    /**
     * The operator may act only on controllers of their own merchant.
     */
    public boolean isNotAuthorized() {
        return getMerchantId() != operatorMerchantId;
    }

    /**
     * Firmware 10 and 11 take the V2 packets and answer with the extended (37-byte) packet.
     */
    public boolean hasFirmwareWith63bytesPacket() {
        return ConstantsBLE.FIRMWARE_10_ADVERTISED_SERVICE_UUID.equals(serviceUuid)
                || ConstantsBLE.FIRMWARE_10_ADVERTISED_SERVICE_UUID_SPEAK.equals(serviceUuid)
                || ConstantsBLE.FIRMWARE_11_ADVERTISED_SERVICE_UUID.equals(serviceUuid);
    }

    /**
     * Tritech controllers take the V3 packets and answer with the 43-byte packet.
     */
    public boolean hasFirmwareForTritech() {
        String friendlyName = getFriendlyName();
        return friendlyName != null && friendlyName.startsWith(ConstantsBLE.TRITECH_FRIENDLY_NAME_PREFIX);
    }
}
