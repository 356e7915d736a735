/*
 * Creates the MasterLocalization table with an AUTOINCREMENT Id followed by session, merchant,
 * machine and the two coordinates, in the order MasterLocalizationEntry's indices assume.
 */
package it.garnotix.self_db.dao.master_localization;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MasterLocalizationSchema {
    /**
     * This tag is 19 characters, within the 23-character tag limit that Log.isLoggable enforces on
     * older Android releases.
     */
    private static final String LOG_TAG = "MasterLocalizSchema";

    private static final String QUERY_TABLE_CREATE = "create table " + MasterLocalizationEntry.TABLE_NAME + " (" +
            MasterLocalizationEntry.COLUMN_NAME_OPERATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MasterLocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID + " INTEGER," +
            MasterLocalizationEntry.COLUMN_NAME_MERCHANT_ID + " INTEGER," +
            MasterLocalizationEntry.COLUMN_NAME_MACHINE_ID + " INTEGER," +
            MasterLocalizationEntry.COLUMN_NAME_LATITUDE + " DOUBLE," +
            MasterLocalizationEntry.COLUMN_NAME_LONGITUDE + " DOUBLE" +
            ");";

    private static final String QUERY_TABLE_DROP = "DROP TABLE IF EXISTS " + MasterLocalizationEntry.TABLE_NAME;

    public static void onCreate(final SQLiteDatabase db) {
        // The table is dropped before it is created, so this call, reached from both onCreate and
        // onUpgrade in Database, always leaves MasterLocalization empty.
        db.execSQL(QUERY_TABLE_DROP);
        Log.d(LOG_TAG, QUERY_TABLE_CREATE);
        db.execSQL(QUERY_TABLE_CREATE);
    }
}
