/*
 * Same contract as the plain localization DAO, applied to the MasterLocalization table. findAll
 * builds MasterLocalization objects by column position, insert keeps one row per machine by
 * deleting that machine's rows first, and deleteAll or deleteUpTo clear rows by Id.
 */
package it.garnotix.self_db.dao.master_localization;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.garnotix.self_db.dao.DAO;
import it.garnotix.self_db.model.MasterLocalization;

import java.util.ArrayList;
import java.util.List;

public class MasterLocalizationDAO implements DAO<MasterLocalization> {
    private static final String LOG_TAG = "MasterLocalizationDAO";
    /**
     * Connection passed in by DBManager; this DAO only uses it and never closes it.
     */
    private final SQLiteDatabase db;

    public MasterLocalizationDAO(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public List<MasterLocalization> findAll() {
        // These positions must stay aligned with MasterLocalizationEntry's *_ID constants, which
        // createLocalizationFromCursor uses to read each field.
        final String[] columns = new String[]{
                MasterLocalizationEntry.COLUMN_NAME_OPERATION_ID,
                MasterLocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID,
                MasterLocalizationEntry.COLUMN_NAME_MERCHANT_ID,
                MasterLocalizationEntry.COLUMN_NAME_MACHINE_ID,
                MasterLocalizationEntry.COLUMN_NAME_LATITUDE,
                MasterLocalizationEntry.COLUMN_NAME_LONGITUDE
        };

        Cursor cursor = db.query(MasterLocalizationEntry.TABLE_NAME, columns, null, null, null, null, null);

        return cursorToLocalizations(cursor);
    }

    /**
     * The Id column is omitted so the table's AUTOINCREMENT key fills it.
     */
    private ContentValues createContentValues(int sessionId, int merchantId, int machineId, double latitude,
                                              double longitude) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(MasterLocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID, sessionId);
        contentValues.put(MasterLocalizationEntry.COLUMN_NAME_MERCHANT_ID, merchantId);
        contentValues.put(MasterLocalizationEntry.COLUMN_NAME_MACHINE_ID, machineId);
        contentValues.put(MasterLocalizationEntry.COLUMN_NAME_LATITUDE, latitude);
        contentValues.put(MasterLocalizationEntry.COLUMN_NAME_LONGITUDE, longitude);

        return contentValues;
    }

    private MasterLocalization createLocalizationFromCursor(Cursor cursor) {
        return new MasterLocalization(
                cursor.getInt(MasterLocalizationEntry.COLUMN_NAME_OPERATION_ID_ID),
                cursor.getInt(MasterLocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID_ID),
                cursor.getInt(MasterLocalizationEntry.COLUMN_NAME_MERCHANT_ID_ID),
                cursor.getInt(MasterLocalizationEntry.COLUMN_NAME_MACHINE_ID_ID),
                cursor.getDouble(MasterLocalizationEntry.COLUMN_NAME_LATITUDE_ID),
                cursor.getDouble(MasterLocalizationEntry.COLUMN_NAME_LONGITUDE_ID)
        );
    }

    private ArrayList<MasterLocalization> cursorToLocalizations(Cursor cursor) {
        // With no rows, the cursor is closed and an empty list returned, so callers never receive
        // null.
        if (cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        ArrayList<MasterLocalization> localizations = new ArrayList<>(cursor.getCount());
        // Positions on the first row; safe because the check above guarantees at least one row.
        cursor.moveToFirst();

        do {
            localizations.add(createLocalizationFromCursor(cursor));
        } while (cursor.moveToNext());

        // Make sure to close the cursor
        cursor.close();
        return localizations;
    }

    public long insert(int sessionId, int merchantId, int machineId, double latitude, double longitude) {
        Log.d(LOG_TAG, "insert()");
        ContentValues contentValues = createContentValues(sessionId, merchantId, machineId, latitude, longitude);
        // Removes older rows of the same machine before adding the new one, e.g. machine 12 with
        // rows Id 4 and 9 ends with a single new row of Id 10 or more. A failed insert leaves that
        // machine with no row.
        deleteAllByMachineId(machineId);
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return db.insert(MasterLocalizationEntry.TABLE_NAME, null, contentValues);
    }

    private void deleteAllByMachineId(int machineId) {
        Log.d(LOG_TAG, "deleteAllByMachineId()");
        // Built by concatenating the int machineId; no user text enters the clause.
        String whereClause = MasterLocalizationEntry.COLUMN_NAME_MACHINE_ID + " == " + machineId;
        db.delete(MasterLocalizationEntry.TABLE_NAME, whereClause, null);
    }

    public void deleteAll() {
        Log.d(LOG_TAG, "deleteAll()");
        db.delete(MasterLocalizationEntry.TABLE_NAME, null, null);
    }

    /**
     * Removes the rows up to lastId, the last one read: rows stored after that read stay.
     */
    public void deleteUpTo(final int lastId) {
        // With lastId 8, rows 1 to 8 go and row 9, stored after the read, stays; AUTOINCREMENT
        // guarantees later rows get higher Ids.
        Log.d(LOG_TAG, "deleteUpTo()");
        db.delete(MasterLocalizationEntry.TABLE_NAME, MasterLocalizationEntry.COLUMN_NAME_OPERATION_ID + " <= ?", new String[]{String.valueOf(lastId)});
    }
}
