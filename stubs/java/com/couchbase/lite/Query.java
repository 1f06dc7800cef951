package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Couchbase Lite 1.4's Query, as an all-documents query: run lists the live
 * documents in id order.
 */
public class Query {
    private final Database database;
    private AllDocsMode allDocsMode = AllDocsMode.ALL_DOCS;

    Query(Database database) {
        this.database = database;
    }

    public Database getDatabase() {
        return database;
    }

    public void setAllDocsMode(AllDocsMode mode) {
        allDocsMode = mode;
    }

    public AllDocsMode getAllDocsMode() {
        return allDocsMode;
    }

    /**
     * run ignores the mode and always lists live documents in id order, unlike the library's
     * deleted, conflict and sequence-ordered modes.
     */
    public QueryEnumerator run() throws CouchbaseLiteException {
        List<QueryRow> rows = new ArrayList<>();
        try {
            for (String id : database.liveIds()) {
                rows.add(new QueryRow(database, id));
            }
        } catch (RuntimeException e) {
            throw new CouchbaseLiteException("Query failed", e, 500);
        }
        return new QueryEnumerator(rows);
    }

    /** Which documents an all-documents query lists; only the live ones are kept here. */
    public enum AllDocsMode {
        ALL_DOCS, INCLUDE_DELETED, SHOW_CONFLICTS, ONLY_CONFLICTS, BY_SEQUENCE
    }
}
