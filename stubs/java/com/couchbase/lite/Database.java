package com.couchbase.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Couchbase Lite 1.4's Database (the served library's storage is native code that
 * doesn't load under Robolectric). Documents are rows of one SQLite table, (id, rev, json); only
 * the current revision is kept, and a deleted document stays as a row with a null body so its
 * revision count goes on.
 */
public class Database {
    private final Manager manager;
    private final String name;
    private final SQLiteDatabase sqlite;
    private final String table;
    private final Map<String, Document> documents = new HashMap<>();
    private int maxRevTreeDepth = 20;

    Database(Manager manager, String name, SQLiteDatabase sqlite) {
        this.manager = manager;
        this.name = name;
        this.sqlite = sqlite;
        // Legal names hold no double quote, so the quoted name is a safe identifier.
        this.table = "\"docs_" + name + "\"";
        sqlite.execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (id TEXT PRIMARY KEY, rev TEXT NOT NULL, json TEXT)");
    }

    public String getName() {
        return name;
    }

    public Manager getManager() {
        return manager;
    }

    public void setMaxRevTreeDepth(int depth) {
        // The depth is only stored and nothing here reads it, since each document keeps just its
        // current revision; Couchbase Lite uses it to prune a document's revision history.
        maxRevTreeDepth = depth;
    }

    public int getMaxRevTreeDepth() {
        return maxRevTreeDepth;
    }

    /** Returns the document with the id, which need not exist yet; null for an empty id. */
    public synchronized Document getDocument(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        Document document = documents.get(id);
        if (document == null) {
            document = new Document(this, id);
            documents.put(id, document);
        }
        return document;
    }

    public Query createAllDocumentsQuery() {
        return new Query(this);
    }

    /** Only current revisions are kept, so compacting just gives the file's free pages back. */
    public void compact() throws CouchbaseLiteException {
        try {
            sqlite.execSQL("VACUUM");
        } catch (RuntimeException e) {
            throw new CouchbaseLiteException("Compaction failed", e, 500);
        }
    }

    /** Returns {rev, json} of the row (json null when deleted), or null when there is none. */
    synchronized String[] readRow(String id) {
        try (Cursor cursor = sqlite.query(table, new String[]{"rev", "json"}, "id = ?",
                new String[]{id}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new String[]{cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1)};
        }
    }

    /**
     * Writes a new revision over prevRev (null for a new document) and returns its id; json null
     * deletes. Throws a 409 conflict when the stored revision is another one.
     */
    synchronized String writeRow(String id, String prevRev, String json) throws CouchbaseLiteException {
        String[] row = readRow(id);
        String current = row == null ? null : row[0];
        boolean live = row != null && row[1] != null;
        if (live ? !current.equals(prevRev) : prevRev != null && !prevRev.equals(current)) {
            throw new CouchbaseLiteException("Document update conflict: " + id, 409);
        }
        if (json == null && !live) {
            throw new CouchbaseLiteException("Document not found: " + id, 404);
        }
        // The suffix is random, so saving the same content twice gives different revision ids,
        // whereas Couchbase Lite derives the suffix from a digest of the revision's content.
        String rev = (generation(current) + 1) + "-" + UUID.randomUUID().toString().replace("-", "");
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("rev", rev);
        values.put("json", json);
        sqlite.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return rev;
    }

    /** Ids of the live documents, in id order. */
    synchronized List<String> liveIds() {
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = sqlite.query(table, new String[]{"id"}, "json IS NOT NULL", null,
                null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    static int generation(String rev) {
        if (rev == null) {
            return 0;
        }
        int dash = rev.indexOf('-');
        return Integer.parseInt(dash < 0 ? rev : rev.substring(0, dash));
    }
}
