package com.pelneto.couchbase;

import java.util.Map;

/**
 * Anything CouchBaseManager stores: getKey gives the document id, toMap the fields merged into
 * the stored document.
 */
public interface Couchable {
    Map<String, Object> toMap();

    String getKey();
}
