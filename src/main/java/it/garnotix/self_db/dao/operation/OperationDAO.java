/*
 * Data access for the Operation table, built like the MasterOperation DAO but on its own table.
 * Callers supply and own the SQLiteDatabase. findAll loads every row into Operation objects by
 * column position, insert adds one row and returns the generated id, and deleteAll or deleteUpTo
 * remove rows, the latter only up to a given Id.
 */
package it.garnotix.self_db.dao.operation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.garnotix.self_db.dao.DAO;
import it.garnotix.self_db.model.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for {@link Operation}
 */
public class OperationDAO implements DAO<Operation> {

    private static final String LOG_TAG = "OperationDAO";

    private final SQLiteDatabase db;

    public OperationDAO(final SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public List<Operation> findAll() {
        // Projection order must stay in step with OperationEntry's *_ID constants, since rows are
        // read by index; the null arguments request every row with no ordering.
        return cursorToOperations(db.query(OperationEntry.TABLE_NAME,
                new String[]{
                        OperationEntry.COLUMN_NAME_OPERATION_ID,
                        OperationEntry.COLUMN_NAME_OPERATION_SESSION_ID,
                        OperationEntry.COLUMN_NAME_OPERATION_PACKET,
                        OperationEntry.COLUMN_NAME_OPERATION_TIMESTAMP,
                        OperationEntry.COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID,
                },
                null,
                null,
                null,
                null,
                null));
    }

    /**
     * Only the four data columns go in; the Id is generated. A null Long is stored as NULL.
     */
    private ContentValues createContentValues(final int session, final String operationPacket, final Long timestamp, final Long machineConfigurationId) {
        ContentValues values = new ContentValues();
        values.put(OperationEntry.COLUMN_NAME_OPERATION_SESSION_ID, session);
        values.put(OperationEntry.COLUMN_NAME_OPERATION_PACKET, operationPacket);
        values.put(OperationEntry.COLUMN_NAME_OPERATION_TIMESTAMP, timestamp);
        values.put(OperationEntry.COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID, machineConfigurationId);
        return values;
    }

    private Operation createOperationFromCursor(final Cursor cursor) {
        // Index reads depend on the projection built in findAll.
        int id = cursor.getInt(OperationEntry.COLUMN_NAME_OPERATION_ID_ID);
        int session = cursor.getInt(OperationEntry.COLUMN_NAME_OPERATION_SESSION_ID_ID);
        String operationPacket = cursor.getString(OperationEntry.COLUMN_NAME_OPERATION_PACKET_ID);
        // A NULL column stays null: getLong would read it as 0.
        Long timestamp = cursor.isNull(OperationEntry.COLUMN_NAME_OPERATION_TIMESTAMP_ID) ? null : cursor.getLong(OperationEntry.COLUMN_NAME_OPERATION_TIMESTAMP_ID);
        // Kept as null when the column is NULL, so no configuration reads as 0 only if 0 was
        // actually stored.
        Long machineConfigurationId = cursor.isNull(OperationEntry.COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID_ID) ? null : cursor.getLong(OperationEntry.COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID_ID);
        return new Operation(id, session, operationPacket, timestamp, machineConfigurationId);
    }

    /**
     * Returns early on an empty result because the do-while reads a row before it checks
     * moveToNext; either way the cursor is closed before returning.
     */
    private ArrayList<Operation> cursorToOperations(final Cursor cursor) {
        if(cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }
        ArrayList<Operation> operations = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        do {
            operations.add(createOperationFromCursor(cursor));
        } while (cursor.moveToNext());
        cursor.close();
        return operations;
    }

    public long insert(final int session, final String operationPacket, final Long timestamp, final Long machineConfigurationId) {
        Log.d(LOG_TAG, "insert");
        ContentValues values = createContentValues(session, operationPacket, timestamp, machineConfigurationId);
        // Gives back the new row id, or -1 when SQLite rejects the insert.
        return db.insert(OperationEntry.TABLE_NAME, null, values);
    }

    public void deleteAll() {
        Log.d(LOG_TAG, "deleteAll()");
        // With no where clause every row is removed, while the AUTOINCREMENT counter keeps its
        // value.
        db.delete(OperationEntry.TABLE_NAME, null, null);
    }

    /**
     * Removes the rows up to lastId, the last one read: rows stored after that read stay.
     */
    public void deleteUpTo(final int lastId) {
        Log.d(LOG_TAG, "deleteUpTo()");
        // Deletes rows whose Id is at most lastId; with lastId 12, ids 1 to 12 are removed and
        // anything inserted after the read, such as 13, is kept.
        db.delete(OperationEntry.TABLE_NAME, OperationEntry.COLUMN_NAME_OPERATION_ID + " <= ?", new String[]{String.valueOf(lastId)});
    }
}
