/*
 * Holds a location record with the same fields and constructor argument order as Localization. All
 * values are set once in the constructor and then only read through getters.
 */
package it.garnotix.self_db.model;

public class MasterLocalization {
    private int id;
    private int session;
    private int merchantId;
    private int machineId;
    private double latitude;
    private double longitude;

    /**
     * Arguments are copied straight into fields without validation, so an out-of-range or NaN
     * coordinate is kept as given.
     */
    public MasterLocalization(final int id, final int session, final int merchantId, final int machineId, final double latitude, final double longitude) {
        this.id = id;
        this.session = session;
        this.merchantId = merchantId;
        this.machineId = machineId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public int getSession() {
        return session;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public int getMachineId() {
        return machineId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
