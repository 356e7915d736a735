/*
 * Reads and writes the Localization table on a connection the caller supplies, one row per machine
 * position with session, merchant and coordinates. insert replaces any earlier row for the same
 * machine, findAll maps every row into a Localization by fixed column index, and deleteAll and
 * deleteUpTo remove rows by Id.
 */
package it.garnotix.self_db.dao.localization;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.garnotix.self_db.dao.DAO;
import it.garnotix.self_db.model.Localization;

import java.util.ArrayList;
import java.util.List;

public class LocalizationDAO implements DAO<Localization> {
    private static final String LOG_TAG = "LocalizationDAO";
    /**
     * Connection owned by the caller; this DAO never opens or closes it.
     */
    private final SQLiteDatabase db;

    public LocalizationDAO(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public List<Localization> findAll() {
        // Order must match the *_ID indices in LocalizationEntry, because
        // createLocalizationFromCursor reads columns by position, not by name.
        final String[] columns = new String[]{
                LocalizationEntry.COLUMN_NAME_OPERATION_ID,
                LocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID,
                LocalizationEntry.COLUMN_NAME_MERCHANT_ID,
                LocalizationEntry.COLUMN_NAME_MACHINE_ID,
                LocalizationEntry.COLUMN_NAME_LATITUDE,
                LocalizationEntry.COLUMN_NAME_LONGITUDE
        };

        Cursor cursor = db.query(LocalizationEntry.TABLE_NAME, columns, null, null, null, null, null);

        return cursorToLocalizations(cursor);
    }

    /**
     * Id is left out so AUTOINCREMENT assigns it on insert.
     */
    private ContentValues createContentValues(int sessionId, int merchantId, int machineId, double latitude,
                                              double longitude) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(LocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID, sessionId);
        contentValues.put(LocalizationEntry.COLUMN_NAME_MERCHANT_ID, merchantId);
        contentValues.put(LocalizationEntry.COLUMN_NAME_MACHINE_ID, machineId);
        contentValues.put(LocalizationEntry.COLUMN_NAME_LATITUDE, latitude);
        contentValues.put(LocalizationEntry.COLUMN_NAME_LONGITUDE, longitude);

        return contentValues;
    }

    private Localization createLocalizationFromCursor(Cursor cursor) {
        return new Localization(
                cursor.getInt(LocalizationEntry.COLUMN_NAME_OPERATION_ID_ID),
                cursor.getInt(LocalizationEntry.COLUMN_NAME_OPERATION_SESSION_ID_ID),
                cursor.getInt(LocalizationEntry.COLUMN_NAME_MERCHANT_ID_ID),
                cursor.getInt(LocalizationEntry.COLUMN_NAME_MACHINE_ID_ID),
                cursor.getDouble(LocalizationEntry.COLUMN_NAME_LATITUDE_ID),
                cursor.getDouble(LocalizationEntry.COLUMN_NAME_LONGITUDE_ID)
        );
    }

    private ArrayList<Localization> cursorToLocalizations(Cursor cursor) {
        // An empty result closes the cursor and returns a fresh empty list, skipping the do-while
        // below, which would otherwise read a missing row.
        if (cursor.getCount() == 0) {
            cursor.close();
            return new ArrayList<>();
        }

        ArrayList<Localization> localizations = new ArrayList<>(cursor.getCount());
        // The cursor starts before the first row, and the do-while is safe here because the count
        // is known to be above zero.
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
        // Deleting first keeps at most one row per machine through this path: machine 7 with row
        // Id 3 loses that row, and the new row gets Id 4 or higher. The delete is not undone if
        // the insert then fails.
        deleteAllByMachineId(machineId);
        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        return db.insert(LocalizationEntry.TABLE_NAME, null, contentValues);
    }

    private void deleteAllByMachineId(int machineId) {
        Log.d(LOG_TAG, "deleteAllByMachineId()");
        // machineId is an int, so it is concatenated straight into the clause with no selection
        // arguments.
        String whereClause = LocalizationEntry.COLUMN_NAME_MACHINE_ID + " == " + machineId;
        db.delete(LocalizationEntry.TABLE_NAME, whereClause, null);
    }

    public void deleteAll() {
        Log.d(LOG_TAG, "deleteAll()");
        db.delete(LocalizationEntry.TABLE_NAME, null, null);
    }

    /**
     * Removes the rows up to lastId, the last one read: rows stored after that read stay.
     */
    public void deleteUpTo(final int lastId) {
        // AUTOINCREMENT never reuses an Id, so rows added after the caller's read always have Ids
        // above lastId and survive this delete.
        Log.d(LOG_TAG, "deleteUpTo()");
        db.delete(LocalizationEntry.TABLE_NAME, LocalizationEntry.COLUMN_NAME_OPERATION_ID + " <= ?", new String[]{String.valueOf(lastId)});
    }
}
