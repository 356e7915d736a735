/*
 * Creates the Session table, an AUTOINCREMENT Id plus a TEXT Timestamp, after dropping any
 * existing one, so each run of onCreate discards the stored sessions. SessionDAO.getLastId sorts
 * on this Id column.
 */
package it.garnotix.self_db.dao.session;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Database structure for Session table
 */
public class SessionSchema {

    private static final String LOG_TAG = "SessionSchema";

    private static final String QUERY_TABLE_CREATE = "create table "
            + SessionEntry.TABLE_NAME
            + " ("
            + SessionEntry.COLUMN_NAME_SESSION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SessionEntry.COLUMN_NAME_SESSION_TIMESTAMP + " TEXT"
            + ");";

    private static final String QUERY_TABLE_DROP = "DROP TABLE IF EXISTS " + SessionEntry.TABLE_NAME;

    public static void onCreate(final SQLiteDatabase database) {
        database.execSQL(QUERY_TABLE_DROP);
        Log.d(LOG_TAG, QUERY_TABLE_CREATE);
        database.execSQL(QUERY_TABLE_CREATE);
    }

}
