package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite 1.4's UnsavedRevision: a new revision being built over the
 * current one; its properties start as a copy of the current revision's.
 */
public class UnsavedRevision extends Revision {
    private final String parentRevId;

    UnsavedRevision(Document document, String parentRevId, Map<String, Object> properties) {
        super(document, properties);
        this.parentRevId = parentRevId;
    }

    @Override
    public String getId() {
        return null;
    }

    public String getParentId() {
        return parentRevId;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = new HashMap<>(properties);
    }

    public SavedRevision save() throws CouchbaseLiteException {
        return document.putRevision(parentRevId, properties);
    }
}
