/*
 * Stores the recent friend ids as one document under the fixed KEY, so every save writes to the
 * same document key.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ids of the friends last picked to share with, newest first, kept under one key.
 */
public class RecentFriends implements Couchable
{
    public static final String KEY = "recent-friends";

    private final List<String> ids;

    public RecentFriends(List<String> ids)
    {
        // A null list becomes empty; any other list is kept as passed, not copied, so later
        // changes to it show in getIds and toMap.
        this.ids = ids != null ? ids : new ArrayList<String>();
    }

    public List<String> getIds()
    {
        return ids;
    }

    @Override
    public String getKey()
    {
        return KEY;
    }

    @Override
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);
        return map;
    }
}
