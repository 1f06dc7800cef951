package com.couchbase.lite;

import java.util.Map;

/**
 * Stand-in for Couchbase Lite 1.4's SavedRevision: a stored revision of a document.
 */
public class SavedRevision extends Revision {
    private final String revId;

    SavedRevision(Document document, String revId, Map<String, Object> properties) {
        super(document, properties);
        this.revId = revId;
    }

    @Override
    public String getId() {
        return revId;
    }

    @Override
    public String toString() {
        return "{" + document.getId() + " #" + revId + "}";
    }
}
