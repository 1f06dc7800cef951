/*
 * Wraps a string of serialized events, stamped with its creation time, as a Couchable record
 * stored under one time-based key.
 */
package com.pelneto.analytics;

import com.pelneto.couchbase.Couchable;

import java.util.HashMap;
import java.util.Map;

public class Chunk implements Couchable {

    private String jsonEventsString;
    private long timestamp;

    public Chunk (String eventsList){
        this.jsonEventsString = eventsList;
        timestamp = System.currentTimeMillis();
    }

    // newer chunks get smaller keys
    @Override
    public String getKey (){
        // E.g. timestamp 1000 gives key analytics-9223372036854774807; later timestamps give
        // numerically smaller suffixes.
        return "analytics-" + (Long.MAX_VALUE - timestamp);
    }

    @Override
    public Map<String, Object> toMap() {

        Map<String, Object> data = new HashMap<>();
        data.put(getKey(),jsonEventsString);
        return data;
    }
}
