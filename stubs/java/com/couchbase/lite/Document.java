package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite 1.4's Document (the served library's storage is native code that
 * doesn't load under Robolectric). Properties are kept as JSON in the database's SQLite table and
 * read back as maps (LinkedHashMap, in stored order), lists (ArrayList), strings, numbers and
 * booleans, with "_id" and "_rev" added.
 */
public class Document {
    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Database getDatabase() {
        return database;
    }

    /** The stored revision, or null when the document is missing or deleted. */
    public SavedRevision getCurrentRevision() {
        String[] row = database.readRow(id);
        if (row == null || row[1] == null) {
            return null;
        }
        try {
            Map<String, Object> properties = toMap(new JSONObject(row[1]));
            properties.put("_id", id);
            properties.put("_rev", row[0]);
            return new SavedRevision(this, row[0], properties);
        } catch (JSONException e) {
            throw new IllegalStateException("Corrupt document " + id, e);
        }
    }

    public String getCurrentRevisionId() {
        SavedRevision revision = getCurrentRevision();
        return revision == null ? null : revision.getId();
    }

    public boolean isDeleted() {
        String[] row = database.readRow(id);
        return row != null && row[1] == null;
    }

    /** The current properties, or null when the document is missing or deleted. */
    public Map<String, Object> getProperties() {
        SavedRevision revision = getCurrentRevision();
        return revision == null ? null : revision.getProperties();
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties == null ? null : properties.get(key);
    }

    public UnsavedRevision createRevision() {
        SavedRevision current = getCurrentRevision();
        Map<String, Object> properties = new HashMap<>();
        if (current != null) {
            properties.putAll(current.getProperties());
        } else {
            properties.put("_id", id);
        }
        return new UnsavedRevision(this, current == null ? null : current.getId(), properties);
    }

    /**
     * Hands a new revision to the updater and saves it, retrying on a conflict; returns null when
     * the updater declines.
     */
    public SavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        while (true) {
            UnsavedRevision revision = createRevision();
            if (!updater.update(revision)) {
                return null;
            }
            try {
                return revision.save();
            } catch (CouchbaseLiteException e) {
                if (e.getCode() != 409) {
                    throw e;
                }
            }
        }
    }

    public boolean delete() throws CouchbaseLiteException {
        database.writeRow(id, getCurrentRevisionId(), null);
        return true;
    }

    SavedRevision putRevision(String parentRevId, Map<String, Object> properties) throws CouchbaseLiteException {
        Map<String, Object> body = new HashMap<>(properties);
        body.remove("_id");
        body.remove("_rev");
        String json = toJson(body).toString();
        String rev = database.writeRow(id, parentRevId, json);
        Map<String, Object> saved = new HashMap<>(body);
        saved.put("_id", id);
        saved.put("_rev", rev);
        return new SavedRevision(this, rev, saved);
    }

    @Override
    public String toString() {
        return "Document[" + id + "]";
    }

    /** Called by update with a new revision to fill in; returning false saves nothing. */
    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }

    static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Not storable as JSON: " + entry.getKey(), e);
                }
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJson(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        // Any other object is stored as its toString text in this stub, while Couchbase Lite
        // passes such values to its Jackson object mapper.
        return String.valueOf(value);
    }

    static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
