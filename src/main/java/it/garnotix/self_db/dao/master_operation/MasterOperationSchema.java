/*
 * Builds the MasterOperation table from the names in MasterOperationEntry. onCreate first drops
 * any existing table and then runs the create statement, so calling it on a database that already
 * holds the table throws away all of its rows.
 */
package it.garnotix.self_db.dao.master_operation;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Database structure for MasterOperation table
 */
public class MasterOperationSchema {

    private static final String LOG_TAG = "MasterOperationSchema";

    /**
     * Id is INTEGER PRIMARY KEY AUTOINCREMENT, so ids only grow and are not reused after deletes,
     * which is the order deleteUpTo relies on. Timestamp has TEXT affinity, so a long written by
     * the DAO is stored as its decimal text and getLong turns it back into a number.
     */
    private static final String QUERY_TABLE_CREATE = "create table "
            + MasterOperationEntry.TABLE_NAME
            + " ("
            + MasterOperationEntry.COLUMN_NAME_OPERATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MasterOperationEntry.COLUMN_NAME_OPERATION_SESSION_ID + " INTEGER,"
            + MasterOperationEntry.COLUMN_NAME_OPERATION_PACKET + " TEXT,"
            + MasterOperationEntry.COLUMN_NAME_OPERATION_TIMESTAMP + " TEXT,"
            + MasterOperationEntry.COLUMN_NAME_OPERATION_MACHINE_CONFIGURATION_ID + " INTEGER"
            + ");";

    /**
     * IF EXISTS lets the drop run on a new database without raising an error.
     */
    private static final String QUERY_TABLE_DROP = "DROP TABLE IF EXISTS " + MasterOperationEntry.TABLE_NAME;

    public static void onCreate(final SQLiteDatabase database) {
        database.execSQL(QUERY_TABLE_DROP);
        Log.d(LOG_TAG, QUERY_TABLE_CREATE);
        database.execSQL(QUERY_TABLE_CREATE);
    }

}
