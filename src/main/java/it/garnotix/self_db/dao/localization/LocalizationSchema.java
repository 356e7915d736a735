/*
 * Builds the Localization table: Id is an AUTOINCREMENT primary key, and the other five columns
 * follow in the order LocalizationEntry's indices expect.
 */
package it.garnotix.self_db.dao.localization;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LocalizationSchema {
    private static final String LOG_TAG = "LocalizationSchema";

    /**
     * DOUBLE gets REAL affinity in SQLite, so latitude and longitude are stored as floating point.
     */
    private static final String QUERY_TABLE_CREATE = "create table " + LocalizationEntry.TABLE_NAME + " (" +
            LocalizationEntry.COLUMN_NAME_OPERATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            LocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID + " INTEGER," +
            LocalizationEntry.COLUMN_NAME_MERCHANT_ID + " INTEGER," +
            LocalizationEntry.COLUMN_NAME_MACHINE_ID + " INTEGER," +
            LocalizationEntry.COLUMN_NAME_LATITUDE + " DOUBLE," +
            LocalizationEntry.COLUMN_NAME_LONGITUDE + " DOUBLE" +
            ");";

    private static final String QUERY_TABLE_DROP = "DROP TABLE IF EXISTS " + LocalizationEntry.TABLE_NAME;

    public static void onCreate(final SQLiteDatabase db) {
        // Dropping first means every call, including one from Database's onUpgrade, discards
        // existing Localization rows before creating an empty table.
        db.execSQL(QUERY_TABLE_DROP);
        Log.d(LOG_TAG, QUERY_TABLE_CREATE);
        db.execSQL(QUERY_TABLE_CREATE);
    }
}
