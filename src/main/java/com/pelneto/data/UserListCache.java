/*
 * Stores a list of user ids in the Couchbase store under one fixed key, together with the time it
 * was created or loaded. toMap writes the list under the key and the time under "upt", and fromMap
 * reads both back into this instance.
 */
package com.pelneto.data;

import com.pelneto.couchbase.Couchable;
import com.pelneto.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserListCache implements Couchable {

    private List<String> userIds;
    private long updatedAt;

    public UserListCache(List<String> userIds) {
        this.userIds = userIds;
        // Milliseconds since the epoch when this instance was built; fromMap overwrites it.
        this.updatedAt = System.currentTimeMillis();
    }

    @Override
    public String getKey() {
        return "veoozusers";
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> cacheMap = new HashMap<>();
        cacheMap.put(getKey(), userIds);
        cacheMap.put("upt", updatedAt);
        return cacheMap;
    }

    public UserListCache fromMap(Map<String, Object> sourceMap) {
        try {
            // If the value is neither a JSONArray nor a List the error is only printed and userIds
            // keeps its old value.
            Object ids = sourceMap.get(getKey());
            if (ids instanceof JSONArray) {
                userIds = JsonUtils.toStringList((JSONArray) ids);
            } else {
                @SuppressWarnings("unchecked")
                List<String> idList = (List<String>) ids;
                userIds = idList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line is outside the try, so the map must hold "upt" as a Long: a missing value
        // throws NullPointerException on unboxing and any other type throws ClassCastException.
        updatedAt = (Long) sourceMap.get("upt");
         return this;
    }
}
