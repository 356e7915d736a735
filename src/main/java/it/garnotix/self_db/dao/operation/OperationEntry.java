/*
 * Names the Operation table and its columns, and gives each column's index in
 * OperationDAO.findAll's projection. Those indexes are only right while that projection lists the
 * columns in the same order.
 */
package it.garnotix.self_db.dao.operation;

/**
 * Class where specified the column detail for {@link OperationDAO}
 */
class OperationEntry {

    static final String TABLE_NAME = "Operation";
    static final String COLUMN_NAME_OPERATION_ID = "Id";
    static final String COLUMN_NAME_OPERATION_SESSION_ID = "Session";
    static final String COLUMN_NAME_OPERATION_PACKET = "OperationPacket";
    static final String COLUMN_NAME_OPERATION_TIMESTAMP = "Timestamp";
    static final String COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID = "MachineConfigurationId";

    static final int COLUMN_NAME_OPERATION_ID_ID = 0;
    static final int COLUMN_NAME_OPERATION_SESSION_ID_ID = 1;
    static final int COLUMN_NAME_OPERATION_PACKET_ID = 2;
    static final int COLUMN_NAME_OPERATION_TIMESTAMP_ID = 3;
    static final int COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID_ID = 4;
}
