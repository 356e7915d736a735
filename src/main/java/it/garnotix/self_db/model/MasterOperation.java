/*
 * Holds one operation record: an id, a session, a packet string, a timestamp and a machine
 * configuration id. These are fixed at construction and exposed only through getters.
 */
package it.garnotix.self_db.model;

public class MasterOperation {
    private int id;
    private int session;
    private String operationPacket;
    /**
     * The boxed Long fields may hold null, and unboxing a null one into a long throws
     * NullPointerException.
     */
    private Long timestamp;
    private Long machineConfigurationId;

    public MasterOperation(final int id, final int session, final String operationPacket, final Long timestamp, final Long machineConfigurationId) {
        this.id = id;
        this.session = session;
        this.operationPacket = operationPacket;
        this.timestamp = timestamp;
        this.machineConfigurationId = machineConfigurationId;
    }

    public Long getMachineConfigurationId() {
        return machineConfigurationId;
    }

    public int getId() {
        return id;
    }

    public int getSession() {
        return session;
    }

    public String getOperationPacket() {
        return operationPacket;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
