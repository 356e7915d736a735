package it.garnotix.ble.core.datamodel;

/**
 * Names each remote action. Master and slave each have their own configure, reset and localize
 * constant.
 */
public enum OperationType {
    /**
     * Write slave remote configuration data in the characteristics
     */
    CONFIGURE_SLAVE,

    /**
     * Write master remote configuration data in the characteristics
     */
    CONFIGURE_MASTER,

    /**
     * Write master remote configuration data in the price list characteristic
     */
    PRICE_LIST_MASTER,

    /**
     * Reset the Slave
     */
    RESET_SLAVE,

    /**
     * Reset the Master
     */
    RESET_MASTER,

    /**
     * Localize the master
     */
    LOCALIZE_MASTER,

    /**
     * Localize the slave
     */
    LOCALIZE_SLAVE,

    /**
     * Configure an NFC TAG device
     */
    CONFIGURE_TAG
}
