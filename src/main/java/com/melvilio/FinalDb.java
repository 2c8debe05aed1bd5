/*
 * Caches one FinalDb per database name in a static map. create() returns the cached handle while
 * its SQLiteDatabase is still open; otherwise it opens the file again and replaces the entry.
 */
package com.melvilio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

/**
 * A handle on one of the app's SQLite databases, opened (and created if missing) by name. One
 * handle is kept per database name, so creating it again returns the open one.
 */
public class FinalDb {
	private static final String TAG = "FinalDb";
	/**
	 * Shared by all callers; create() is synchronized so two threads cannot open the same name
	 * twice.
	 */
	private static final HashMap<String, FinalDb> instances = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;

	private FinalDb(Context context, String dbName, boolean isDebug) {
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		if (isDebug) {
			Log.d(TAG, "opened " + db.getPath() + " version " + db.getVersion());
		}
	}

	/**
	 * Opens the database named dbName in the app's database folder; isDebug logs the opening.
	 */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
		FinalDb finalDb = instances.get(dbName);
		// A cached handle that has been closed is replaced; for a cached handle that is still
		// open, the context and isDebug of later calls are ignored.
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context, dbName, isDebug);
			instances.put(dbName, finalDb);
		}
		return finalDb;
	}
}
