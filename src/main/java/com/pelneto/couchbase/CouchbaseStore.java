/*
 * Wraps the CouchBaseManager singleton so callers can work with org.json values. Reads pass the
 * manager's maps through withJsonValues, which keeps the top level a map and turns nested maps and
 * lists into JSONObject and JSONArray via toJson. Writes wrap each couchable in PlainCouchable,
 * whose toMap runs toPlain to turn any org.json values back into maps and lists before the manager
 * stores them. Deletes go straight to the manager.
 */
package com.pelneto.couchbase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The document store as the newer code uses it: the same database as CouchBaseManager, but a
 * document read back is a map whose nested values are org.json JSONObject / JSONArray, and a
 * document written may hold org.json values as well as maps and lists (they are stored as plain
 * maps and lists).
 */
public class CouchbaseStore {
    private static CouchbaseStore INSTANCE;
    /**
     * Fetched when the store is built, so the first getInstance call also obtains the manager.
     */
    private final CouchBaseManager manager = CouchBaseManager.getInstance();

    private CouchbaseStore() {
    }

    /**
     * Synchronized so concurrent first calls still create only one store.
     */
    public static synchronized CouchbaseStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CouchbaseStore();
        }
        return INSTANCE;
    }

    /** The document, or null for an empty id or a missing or deleted document. */
    public Map<String, Object> get(String id) {
        return withJsonValues(manager.get(id));
    }

    /** The stored documents among ids, keyed by id in the order asked; missing ones left out. */
    public Map<String, Map<String, Object>> get(Collection<String> ids) {
        Map<String, Map<String, Object>> documents = manager.get(ids);
        // No result from the manager gives null, not an empty map; otherwise the LinkedHashMap
        // below keeps the manager's order.
        if (documents == null) {
            return null;
        }
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            result.put(entry.getKey(), withJsonValues(entry.getValue()));
        }
        return result;
    }

    /** The top level stays a map; its nested values are turned by toJson. */
    private static Map<String, Object> withJsonValues(Map<String, Object> properties) {
        if (properties == null) {
            return null;
        }
        // A new map is filled, so the manager's map is left as it was.
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            result.put(entry.getKey(), toJson(entry.getValue()));
        }
        return result;
    }

    public void save(Couchable couchable) {
        save(couchable, false);
    }

    public void save(Couchable couchable, boolean fourceUpdate) {
        // A null couchable reaches the manager as null; any other is wrapped, so its map is
        // converted when the manager asks for it.
        manager.save(couchable == null ? null : new PlainCouchable(couchable), fourceUpdate);
    }

    public void saveList(List<? extends Couchable> couchables) {
        // Each item is saved on its own without forcing; the list itself must not be null.
        for (Couchable couchable : couchables) {
            save(couchable);
        }
    }

    public void delete(Couchable couchable) {
        manager.delete(couchable);
    }

    public void delete(String id) {
        manager.delete(id);
    }

    /** A nested map becomes a JSONObject and a list a JSONArray, at every depth. */
    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object item = toJson(entry.getValue());
                try {
                    // JSONObject.NULL stands in for null because JSONObject.put with a null value
                    // removes the key instead of storing it; put throws for values such as
                    // non-finite numbers, and that is rethrown here unchecked.
                    object.put(String.valueOf(entry.getKey()), item == null ? JSONObject.NULL : item);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                Object converted = toJson(item);
                // Null items become JSONObject.NULL so the array keeps its length and positions.
                array.put(converted == null ? JSONObject.NULL : converted);
            }
            return array;
        }
        // Scalars, and JSONObject or JSONArray values already present, are returned as they are.
        return value;
    }

    /** JSONObjects and maps become maps, JSONArrays and lists become lists, at every depth. */
    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toPlain(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        // Plain maps and lists are walked too, because a written document may mix them with
        // org.json values at any depth.
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toPlain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        // Example: a map holding a JSONArray of 1 and JSONObject.NULL comes out as a map holding
        // the list [1, null].
        return value == JSONObject.NULL ? null : value;
    }

    /** The couchable with its map in plain form, as CouchBaseManager stores it. */
    private static class PlainCouchable implements Couchable {
        private final Couchable couchable;

        PlainCouchable(Couchable couchable) {
            this.couchable = couchable;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Map<String, Object> toMap() {
            // The top level is a Map, so toPlain returns a LinkedHashMap and the cast holds; a
            // null map stays null.
            return (Map<String, Object>) toPlain(couchable.toMap());
        }

        @Override
        public String getKey() {
            // The key is the wrapped one, so the document id does not change.
            return couchable.getKey();
        }
    }
}
