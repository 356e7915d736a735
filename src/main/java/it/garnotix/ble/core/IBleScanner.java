package it.garnotix.ble.core;

/**
 * An interface to abstract different scanning algorithms implementations according to
 * the specific BLE APIs released by Android at different versions.
 * 
 * 
 *
 */
public interface IBleScanner {
	public void startScanning(int permission);
	/**
	 * This takes no arguments, so implementations must keep whatever the running scan needs.
	 */
	public void stopScanning();
}
