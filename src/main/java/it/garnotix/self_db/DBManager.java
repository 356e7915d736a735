/*
 * Single entry point the app uses for its local SQLite store. One shared instance wraps the shared
 * Database and, on each call, builds a short-lived DAO on the connection that Database.open
 * returns, so every data method opens on demand. Inserts of operations and localizations, plain
 * and master, first read the latest session id from SessionDAO and store it with the new row,
 * while beginSession adds a session row stamped with the current time. Reads return whole tables;
 * deletes either empty a table or pass an Id limit to the DAO, so a caller can read a table and
 * then remove only what it read.
 */
package it.garnotix.self_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.garnotix.self_db.dao.Database;
import it.garnotix.self_db.dao.localization.LocalizationDAO;
import it.garnotix.self_db.dao.master_localization.MasterLocalizationDAO;
import it.garnotix.self_db.dao.master_operation.MasterOperationDAO;
import it.garnotix.self_db.dao.operation.OperationDAO;
import it.garnotix.self_db.dao.session.SessionDAO;
import it.garnotix.self_db.model.Localization;
import it.garnotix.self_db.model.MasterLocalization;
import it.garnotix.self_db.model.MasterOperation;
import it.garnotix.self_db.model.Operation;

import java.util.Date;
import java.util.List;

public class DBManager {
    private static final String LOG_TAG = "DBManager";
    /**
     * Created on the first getInstance call; later calls return this same object whatever context
     * they pass.
     */
    private static DBManager instance;
    /**
     * Shared Database singleton whose open() caches one connection, so every DAO built here works
     * on that one connection.
     */
    private Database database;

    private DBManager(Context context) {
        this.database = Database.getInstance(context);
    }

    /**
     * Synchronized so two threads racing on the first call still build one instance; the context
     * is used only on that first call.
     */
    public static synchronized DBManager getInstance(final Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }

        return instance;
    }

    /**
     * Not required before other calls, since each data method opens the database itself.
     */
    public void openDB() {
        database.open();
    }

    /**
     * Closes the cached connection; the next call to any data method reopens it, because
     * Database.open checks isOpen.
     */
    public synchronized void closeDB() {
        database.close();
    }

    public long insertOperation(final String operation, final Long machineId) {
        Log.d(LOG_TAG, "insertOperation");
        SQLiteDatabase db = database.open();
        SessionDAO ds = new SessionDAO(db);
        // Value from SessionDAO.getLastId, passed as the first argument of the insert below so the
        // operation is tied to the latest session.
        int id = ds.getLastId();
        // This second open() returns the same cached connection as db while it stays open.
        OperationDAO dao = new OperationDAO(database.open());

        // Stored as epoch milliseconds via getTime.
        Date date = new Date();
        Log.d(LOG_TAG, "machineConfigurationId in DB: " + machineId);
        return dao.insert(id, operation, date.getTime(), machineId);
    }

    public long insertMasterOperation(final String operation, final Long masterMachineId) {
        Log.d(LOG_TAG, "insertMasterOperation");
        SQLiteDatabase db = database.open();
        SessionDAO ds = new SessionDAO(db);
        int id = ds.getLastId();
        MasterOperationDAO dao = new MasterOperationDAO(database.open());

        Date date = new Date();
        Log.d(LOG_TAG, "machineConfigurationId in DB: " + masterMachineId);
        return dao.insert(id, operation, date.getTime(), masterMachineId);
    }

    public long insertLocalization(int merchantId, int machineId, double latitude, double longitude) {
        Log.d(LOG_TAG, "insertLocalization");
        SQLiteDatabase db = database.open();
        SessionDAO ds = new SessionDAO(db);
        // Becomes the Session column of the new Localization row; LocalizationDAO.insert also
        // removes any earlier row for the same machineId before adding this one.
        int id = ds.getLastId();
        LocalizationDAO dao = new LocalizationDAO(database.open());
        Log.d(LOG_TAG, "Inserting localization: machineId = " + machineId + ", latitude = " + latitude
                + ", longitude = " + longitude);
        return dao.insert(id, merchantId, machineId, latitude, longitude);
    }

    public long insertMasterLocalization(int merchantId, int machineId, double latitude, double longitude) {
        Log.d(LOG_TAG, "insertMasterLocalization");
        SQLiteDatabase db = database.open();
        SessionDAO ds = new SessionDAO(db);
        // Same flow as insertLocalization, against the MasterLocalization table and its own
        // replace-per-machine rule.
        int id = ds.getLastId();
        MasterLocalizationDAO dao = new MasterLocalizationDAO(database.open());
        Log.d(LOG_TAG, "Inserting master localization: machineId = " + machineId + ", latitude = " + latitude
                + ", longitude = " + longitude);
        return dao.insert(id, merchantId, machineId, latitude, longitude);
    }

    public long beginSession() {
        Log.d(LOG_TAG, "beginSession");
        SQLiteDatabase db = database.open();
        SessionDAO dao = new SessionDAO(db);
        Date date = new Date();
        // Returns whatever SessionDAO.insert returns for the new session row.
        return dao.insert(date.getTime());
    }

    /**
     * Returns every stored operation; the list comes straight from OperationDAO.findAll.
     */
    public List<Operation> getAllOperations() {
        SQLiteDatabase db = database.open();
        OperationDAO dao = new OperationDAO(db);
        return dao.findAll();
    }

    public List<MasterOperation> getAllMasterOperations() {
        SQLiteDatabase db = database.open();
        MasterOperationDAO dao = new MasterOperationDAO(db);
        return dao.findAll();
    }

    public List<Localization> getAllLocalizations() {
        SQLiteDatabase db = database.open();
        LocalizationDAO dao = new LocalizationDAO(db);
        return dao.findAll();
    }

    public List<MasterLocalization> getAllMasterLocalizations() {
        SQLiteDatabase db = database.open();
        MasterLocalizationDAO dao = new MasterLocalizationDAO(db);
        return dao.findAll();
    }

    /**
     * Removes every operation row, including ones added after the caller's last read.
     */
    public void deleteAllOperations() {
        Log.d(LOG_TAG, "deleteAllOperations()");
        SQLiteDatabase db = database.open();
        OperationDAO dao = new OperationDAO(db);
        dao.deleteAll();
    }

    public void deleteAllMasterOperations() {
        Log.d(LOG_TAG, "deleteAllMasterOperations()");
        SQLiteDatabase db = database.open();
        MasterOperationDAO dao = new MasterOperationDAO(db);
        dao.deleteAll();
    }

    public void deleteAllLocalizations() {
        Log.d(LOG_TAG, "deleteAllLocalizations()");
        SQLiteDatabase db = database.open();
        LocalizationDAO dao = new LocalizationDAO(db);
        dao.deleteAll();
    }

    public void deleteAllMasterLocalizations() {
        Log.d(LOG_TAG, "deleteAllMasterLocalizations()");
        SQLiteDatabase db = database.open();
        MasterLocalizationDAO dao = new MasterLocalizationDAO(db);
        dao.deleteAll();
    }

    /**
     * lastId is passed through unchanged; the caller supplies the highest Id it has read.
     */
    public void deleteOperationsUpTo(int lastId) {
        Log.d(LOG_TAG, "deleteOperationsUpTo()");
        SQLiteDatabase db = database.open();
        OperationDAO dao = new OperationDAO(db);
        dao.deleteUpTo(lastId);
    }

    public void deleteMasterOperationsUpTo(int lastId) {
        Log.d(LOG_TAG, "deleteMasterOperationsUpTo()");
        SQLiteDatabase db = database.open();
        MasterOperationDAO dao = new MasterOperationDAO(db);
        dao.deleteUpTo(lastId);
    }

    /**
     * For localizations this removes rows with Id <= lastId: lastId 5 removes Ids 1 to 5 and keeps
     * 6 and above.
     */
    public void deleteLocalizationsUpTo(int lastId) {
        Log.d(LOG_TAG, "deleteLocalizationsUpTo()");
        SQLiteDatabase db = database.open();
        LocalizationDAO dao = new LocalizationDAO(db);
        dao.deleteUpTo(lastId);
    }

    /**
     * Same Id rule as deleteLocalizationsUpTo, applied to the MasterLocalization table.
     */
    public void deleteMasterLocalizationsUpTo(int lastId) {
        Log.d(LOG_TAG, "deleteMasterLocalizationsUpTo()");
        SQLiteDatabase db = database.open();
        MasterLocalizationDAO dao = new MasterLocalizationDAO(db);
        dao.deleteUpTo(lastId);
    }
}
