/*
 * Pairs two parallel lists, keys and values, into a map sorted by key that is built on the first
 * getIndexed call and then cached.
 */
package com.pelneto.data;

import com.pelneto.util.ListUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IndexedValues {

    private List<Integer> keys;
    private List<Object> values;

    private Map<Integer, Object> indexed;

    public void setValues(List<Object> values) {
        this.values = values;
    }

    public void setKeys(List<Integer> keys) {
        this.keys = keys;
    }

    private Map<Integer, Object> buildIndex() {
        Map<Integer, Object> index = new TreeMap<>();
        if ( ListUtils.isNotEmpty(values)) {
            for ( int index_i = 0; index_i < values.size(); index_i++ ) {
                // Null values are skipped. The keys list must be at least as long as the values
                // list, and a repeated key keeps the later value.
                if ( values.get(index_i) != null )
                    index.put(keys.get(index_i), values.get(index_i));
            }
        }
        return index;
    }

    public Map<Integer, Object> getIndexed() {
        // Built only once: calling setKeys or setValues afterwards does not rebuild the map unless
        // setIndexed(null) is called first.
        if ( indexed == null ) setIndexed(buildIndex());
        return indexed;
    }

    public void setIndexed(Map<Integer, Object> indexed) {
        this.indexed = indexed;
    }
}
