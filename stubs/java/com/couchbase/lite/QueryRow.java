package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite 1.4's QueryRow: one document listed by an all-documents query.
 */
public class QueryRow {
    private final Database database;
    private final String documentId;

    QueryRow(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public Document getDocument() {
        return database.getDocument(documentId);
    }
}
