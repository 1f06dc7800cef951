/*
 * A card action record stored as a document keyed by the card type, so a new record for a type
 * uses the same key as the previous one.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;

import java.util.HashMap;
import java.util.Map;

/**
 * The last action taken on a special card ("vsclta", "vscrta", "vscswf", "vscrec"), kept under
 * the card's type: the JSON payload under "sca" and the time it was kept under "upt".
 */
public class CacheRecord implements Couchable
{
    private final String payload;
    private final String type;
    private final long timestamp;

    public CacheRecord(String payload, String type)
    {
        this.payload = payload;
        this.type = type;
        // Time is taken when the record is built, in milliseconds since the epoch, not when it is
        // saved.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String getKey()
    {
        return type;
    }

    @Override
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("sca", payload);
        map.put("upt", timestamp);
        return map;
    }
}
