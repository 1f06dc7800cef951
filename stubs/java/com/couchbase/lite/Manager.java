package com.couchbase.lite;

import android.database.sqlite.SQLiteDatabase;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Couchbase Lite 1.4's Manager (the served library's storage is native code that
 * doesn't load under Robolectric). All databases of the app live in one Android SQLite file in the
 * files folder, one table of (id, rev, json) per database.
 */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();
    private static final Pattern LEGAL_NAME = Pattern.compile("^[a-z][a-z0-9_$()+\\-/]*$");
    private static final Map<String, SQLiteDatabase> FILES = new HashMap<>();

    private final SQLiteDatabase sqlite;
    private final Map<String, Database> databases = new HashMap<>();

    /**
     * The options argument is never read here, while the library's Manager takes settings such as
     * read-only mode from it.
     */
    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        File dir = context.getFilesDir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new IOException("Unable to create directory for: " + dir);
        }
        String path = new File(dir, "couchbase-lite.sqlite").getAbsolutePath();
        synchronized (FILES) {
            SQLiteDatabase db = FILES.get(path);
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(path, null);
                FILES.put(path, db);
            }
            sqlite = db;
        }
    }

    public static boolean isValidDatabaseName(String name) {
        return name != null && name.length() <= 240 && LEGAL_NAME.matcher(name).matches();
    }

    /** Opens the named database, creating it if missing. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        if (!isValidDatabaseName(name)) {
            throw new CouchbaseLiteException("Invalid database name: " + name, 400);
        }
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(this, name, sqlite);
            databases.put(name, database);
        }
        return database;
    }

    /** Options of the manager; this stand-in has none to set. */
    public static class ManagerOptions {
    }
}
