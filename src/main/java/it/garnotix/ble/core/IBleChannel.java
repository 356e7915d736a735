package it.garnotix.ble.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.widget.GridView;

import it.garnotix.ble.core.util.ActivityWithDialogs;

/**
 * This interface must be implemented by any BLE Channel implementation.
 * A BLE Channel is an abstraction of an end-to-end link, from the host up to an 
 * external BLE peripheral device.
 *
 */
public interface IBleChannel {
	
	public abstract int initBleChannel(ActivityWithDialogs activity, GridView lstMacAdd);
	/**
	 * Unlike IBleScanner.startScanning, the context is passed on every call rather than fixed at
	 * construction. The meaning of all int results is left to each implementation.
	 */
	public abstract int startScanning(Context context, int permission);
	public abstract void stopScanning();
	public abstract int connectService(Context context);
	public abstract int writePacket(byte[] packet);
	public abstract int writeResetOrConfigPacket(byte[] packet);
	public abstract byte[] readValue(BluetoothGattCharacteristic valueCharact);
	public abstract int writeValue(BluetoothGattCharacteristic valueCharact, byte[] packet);
	public abstract int detach();
	public abstract void destroyBLEChannel();

}
