package com.pelneto.couchbase;

import java.util.Map;

/**
 * Anything CouchBaseManager stores: getKey gives the document id, getPropertiesMap the merged
 * fields.
 */
public interface Couchable {
    Map<String, Object> getPropertiesMap();

    String getKey();
}
