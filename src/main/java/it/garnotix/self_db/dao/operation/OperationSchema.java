/*
 * Creates the Operation table from OperationEntry's names. onCreate drops any table of that name
 * first and then recreates it, so running it again removes every stored operation.
 */
package it.garnotix.self_db.dao.operation;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OperationSchema {

    private static final String LOG_TAG = "OperationSchema";

    /**
     * The AUTOINCREMENT Id gives each new row a higher id than any before it, which deleteUpTo
     * uses as its cut-off. Timestamp is declared TEXT, and the long the DAO writes is stored as
     * text.
     */
    private static final String QUERY_TABLE_CREATE = "create table "
            + OperationEntry.TABLE_NAME
            + " ("
            + OperationEntry.COLUMN_NAME_OPERATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + OperationEntry.COLUMN_NAME_OPERATION_SESSION_ID + " INTEGER,"
            + OperationEntry.COLUMN_NAME_OPERATION_PACKET + " TEXT,"
            + OperationEntry.COLUMN_NAME_OPERATION_TIMESTAMP + " TEXT,"
            + OperationEntry.COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID + " INTEGER"
            + ");";

    /**
     * Dropping with IF EXISTS does not fail when the table is missing.
     */
    private static final String QUERY_TABLE_DROP = "DROP TABLE IF EXISTS " + OperationEntry.TABLE_NAME;

    public static void onCreate(final SQLiteDatabase database) {
        database.execSQL(QUERY_TABLE_DROP);
        Log.d(LOG_TAG, QUERY_TABLE_CREATE);
        database.execSQL(QUERY_TABLE_CREATE);
    }

}
