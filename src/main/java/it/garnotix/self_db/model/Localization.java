/*
 * Holds one location record: an id, a session, merchant and machine numbers, and a
 * latitude/longitude pair. Values are set only in the constructor and read back through getters,
 * since the class has no setters.
 */
package it.garnotix.self_db.model;

public class Localization {
    private int id;
    private int session;
    private int merchantId;
    private int machineId;
    private double latitude;
    private double longitude;

    /**
     * Stores each argument as given, with no range check, so latitude and longitude may be any
     * double, including NaN.
     */
    public Localization(final int id, final int session, final int merchantId, final int machineId, final double latitude, final double longitude) {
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
