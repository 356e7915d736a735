/*
 * Shared base for version-specific scanners: the constructor stores a context and Bluetooth
 * adapter and creates a handler, while subclasses supply IBleScanner's start and stop scanning.
 */
package it.garnotix.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;

/**
 * this abstract class provides common fields and functions needed to abstract a scanning algorithm for a specific API version.
 * 
 *
 */
public abstract class BaseChannelScanning implements IBleScanner {
	
	/**
	 * Public constant strings that other code can use as shared action and key names.
	 */
	public static final String ACTION_STOP_SCAN = "it.garnotix.ble.core.ACTION_STOP_SCAN";
	public static final String ACTION_DEVICE_DISCOVERED = "it.garnotix.ble.core.ACTION_DEVICE_DISCOVERED";
	public static final String SCAN_RECORD = "scanRecord";
	public static final String MANUFACTURER_SPECIFIC_DATA = "manufacturerSpecificData";
	public static final String DEVICE_ADDRESS = "deviceAddress";
	public static final String RSSI = "rssi";
	public static final String DISCOVERED_DEVICE = "discoveredDevice";
		
	
	protected BluetoothAdapter mBluetoothAdapter;
	
	protected Context context;
	/**
	 * The constructor does not set this, so it stays null until a subclass assigns it.
	 */
	protected BluetoothLeScanner mBluetoothLEScanner;
	
	protected boolean mScanning;
	
	protected Handler mHandler;

	public BaseChannelScanning(Context context, BluetoothAdapter bluetoothAdapter) {
		this.context  = context;
		mBluetoothAdapter = bluetoothAdapter;
		// The no-argument Handler binds to the calling thread's Looper, so construction must run
		// on a thread that has one.
		mHandler = new Handler();
	}
	
}
