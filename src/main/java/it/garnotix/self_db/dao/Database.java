/*
 * Owns one shared SQLiteOpenHelper and one cached writable connection for the database named
 * "Database" at schema version 3. getInstance must run first, because it builds the helper from a
 * context; open then hands out the cached connection and reopens it after close. The nested helper
 * creates all five tables on a fresh install and, on upgrade, creates the tables that older
 * versions lack.
 */
package it.garnotix.self_db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.garnotix.self_db.dao.localization.LocalizationSchema;
import it.garnotix.self_db.dao.master_localization.MasterLocalizationSchema;
import it.garnotix.self_db.dao.master_operation.MasterOperationSchema;
import it.garnotix.self_db.dao.operation.OperationSchema;
import it.garnotix.self_db.dao.session.SessionSchema;

/**
 * Singleton class responsible of the management of the database.
 */
public class Database {
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "Database";

	/**
	 * Static and built only inside getInstance; open dereferences it, so open before getInstance
	 * fails.
	 */
	private static SQLiteOpenHelper dbHelper;
	private static Database instance;

	private SQLiteDatabase sqLiteDatabase;

	private Database() {

	}

	public static synchronized Database getInstance(final Context context) {
		if (instance == null) {
			instance = new Database();
			dbHelper = new SelfBlueDBHelper(context);
		}
		return instance;
	}

	/**
	 * Opens the database if it is not already open.
	 */
	public synchronized SQLiteDatabase open() {
		// Reopens on first use or after close; getWritableDatabase runs onCreate or onUpgrade when
		// the stored version differs.
		if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
			sqLiteDatabase = dbHelper.getWritableDatabase();
		}
		return sqLiteDatabase;
	}


	public void close() {
		sqLiteDatabase.close();
	}

	/**
	 * Helper class for the creation of the database
	 */
	private static class SelfBlueDBHelper extends SQLiteOpenHelper {

		SelfBlueDBHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			OperationSchema.onCreate(db);
			MasterOperationSchema.onCreate(db);
			SessionSchema.onCreate(db);
			LocalizationSchema.onCreate(db);
			MasterLocalizationSchema.onCreate(db);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
			// From version 1, three tables are created; from version 2, only the two master
			// tables. Each Schema.onCreate drops its table first, so any table listed here loses
			// its rows, while Localization keeps its rows when upgrading from 2.
			if(oldVersion < 2) {
				LocalizationSchema.onCreate(db);
				MasterLocalizationSchema.onCreate(db);
				MasterOperationSchema.onCreate(db);
			} else if (oldVersion < 3){
				MasterLocalizationSchema.onCreate(db);
				MasterOperationSchema.onCreate(db);
			}
		}
	}
}
