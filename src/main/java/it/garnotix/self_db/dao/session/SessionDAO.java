/*
 * Manages the Session table, where each row holds a generated Id and a timestamp. insert and
 * beginSession add a row, findAll lists every session by column position, and getLastId reports
 * the highest Id. The caller owns the database handle.
 */
package it.garnotix.self_db.dao.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.garnotix.self_db.dao.DAO;
import it.garnotix.self_db.model.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for {@link Session}
 */
public class SessionDAO implements DAO<Session> {

    private static final String LOG_TAG = "SessionDAO";

    private final SQLiteDatabase db;

    public SessionDAO(final SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public List<Session> findAll() {
        // Two columns, Id then Timestamp, which match positions 0 and 1 in SessionEntry.
        return cursorToSessions(db.query(SessionEntry.TABLE_NAME,
                new String[]{
                        SessionEntry.COLUMN_NAME_SESSION_ID,
                        SessionEntry.COLUMN_NAME_SESSION_TIMESTAMP,
                },
                null,
                null,
                null,
                null,
                null));
    }

    /**
     * Only the timestamp is set; the Id comes from AUTOINCREMENT.
     */
    private ContentValues createContentValues(final Long timestamp) {
        ContentValues values = new ContentValues();
        values.put(SessionEntry.COLUMN_NAME_SESSION_TIMESTAMP, timestamp);
        return values;
    }

    private Session createSessionFromCursor(final Cursor cursor) {
        int id = cursor.getInt(SessionEntry.COLUMN_NAME_SESSION_ID_ID);
        // Read with getLong alone, so a stored NULL is not turned into a null Long.
        Long timestamp = cursor.getLong(SessionEntry.COLUMN_NAME_SESSION_TIMESTAMP_ID);
        return new Session(id, timestamp);
    }

    /**
     * The empty check comes before moveToFirst, since the do-while needs a current row.
     */
    private ArrayList<Session> cursorToSessions(final Cursor cursor) {
        if(cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }
        ArrayList<Session> sessions = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        do {
            sessions.add(createSessionFromCursor(cursor));
        } while (cursor.moveToNext());
        cursor.close();
        return sessions;
    }

    public long insert(final Long timestamp) {
        Log.d(LOG_TAG, "insert");
        ContentValues values = createContentValues(timestamp);
        // Returns the generated session id, or -1 on failure.
        return db.insert(SessionEntry.TABLE_NAME, null, values);
    }

    /**
     * Returns the highest session id, which with AUTOINCREMENT is the one most recently inserted.
     * On an empty table moveToFirst fails and 0 is kept. AUTOINCREMENT never generates 0.
     */
    public int getLastId() {
        int output = 0;
        try {
            // Sorting by Id in descending order puts the highest id first, so only the first row
            // is read.
            Cursor cursor = db.rawQuery("SELECT * FROM " + SessionEntry.TABLE_NAME + " ORDER BY " + SessionEntry.COLUMN_NAME_SESSION_ID + " DESC", null);
            if (cursor.moveToFirst()) {
                // Looked up by name because SELECT * does not go through the projection that the
                // position constants follow.
                output = cursor.getInt(cursor.getColumnIndex(SessionEntry.COLUMN_NAME_SESSION_ID));
            }
            cursor.close();
        } catch (Exception e) {
            // A failed query is printed and the method returns 0, the same value as for an empty
            // table.
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "getLastId-->" + output);
        return output;
    }

    public long beginSession(final Long timestamp) {
        Log.d(LOG_TAG, "insert");
        ContentValues values = createContentValues(timestamp);
        // Runs the same insert as insert, storing only the timestamp and returning the new id or
        // -1.
        return db.insert(SessionEntry.TABLE_NAME, null, values);
    }
}
