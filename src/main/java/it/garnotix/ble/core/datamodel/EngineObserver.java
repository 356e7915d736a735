/*
 * Declares one callback, onCharacteristicsLoaded, for observers to implement.
 */
package it.garnotix.ble.core.datamodel;

public interface EngineObserver {
    public void onCharacteristicsLoaded();
}
