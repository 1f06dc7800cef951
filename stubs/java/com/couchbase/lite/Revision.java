package com.couchbase.lite;

import java.util.Map;

/**
 * Stand-in for Couchbase Lite 1.4's Revision: one revision of a document and its properties.
 */
public abstract class Revision {
    protected final Document document;
    protected Map<String, Object> properties;

    Revision(Document document, Map<String, Object> properties) {
        this.document = document;
        this.properties = properties;
    }

    public Document getDocument() {
        return document;
    }

    public abstract String getId();

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }
}
