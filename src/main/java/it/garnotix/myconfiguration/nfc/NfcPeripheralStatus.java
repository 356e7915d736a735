package it.garnotix.myconfiguration.nfc;

/**
 * Value of NfcUtils.getNfcStatus. NOT_PRESENT means the device has no NFC adapter.
 */
public enum NfcPeripheralStatus {
    NOT_PRESENT, // no NFC hardware
    DISABLED, // NFC disattivato
    ENABLED // NFC attivato
}
