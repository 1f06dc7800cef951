/*
 * Holds two ordered id lists of suggestions and a last-update time, and saves them in the
 * Couchbase store as one map under a key that each subclass supplies. Subclasses name the keys and
 * provide the server fetch and the item building. loadFromStore reads the saved map back into the
 * lists and hands the primary ids to a Paginator that is created on first use. toMap writes the
 * lists with the current time as the timestamp. isExpired measures against a two-hour TTL, so a
 * cache that was never loaded or fetched (lastUpdated 0) always counts as expired.
 */
package com.pelneto.search;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.Paginator;
import com.pelneto.util.JsonUtils;

public abstract class BaseSuggestionsCache implements Couchable {

    List<String> primaryIds = new ArrayList<>();
    List<String> secondaryIds = new ArrayList<>();
    // two hours
    private long cacheTtl = 7200000L;

    Paginator dataStore;
    CouchbaseStore couchbaseStore;
    String userId;

    /**
     * Millisecond timestamp that stays 0 until a load, restore or fetch sets it.
     */
    long lastUpdated = 0;


    public BaseSuggestionsCache() {
        couchbaseStore = CouchbaseStore.getInstance();
        // userId receives the settings language code once, at construction, so keys built from it
        // keep that value even if the settings change later.
        userId = SettingsModel.getInstance().getSettings().getLanguage();
    }

    public abstract List<Object> getCachedItems();

    public abstract void fetchFromServer();

    public abstract List<Object> buildItems(List<String> idList);

    public abstract String getPrimaryIdsKey();

    @Override
    public abstract String getKey();

    public abstract String getSecondaryIdsKey();

    public abstract String getTimestampKey();


    public void loadFromStore() {
        String cacheKey = getKey();
        Map<String, Object> sugMap = couchbaseStore.get(cacheKey);

        if (sugMap == null)
            return;


        // The timestamp is read only when it is present; otherwise lastUpdated keeps its earlier
        // value.
        if (sugMap.containsKey(getTimestampKey()))
            lastUpdated = (long) sugMap.get(getTimestampKey());


        // Both lists are replaced from the stored map, and the stored values are cast to JSONArray
        // before conversion.
        this.primaryIds = JsonUtils.toStringList((JSONArray) sugMap.get(getPrimaryIdsKey()));
        this.secondaryIds = JsonUtils.toStringList((JSONArray) sugMap.get(getSecondaryIdsKey()));

        // Only the primary ids drive paging; subclasses read the secondary ids directly.
        getDataStore().setPageIds(this.primaryIds);
    }

    public Paginator getDataStore() {
        if (dataStore == null)
            dataStore = new Paginator();
        return dataStore;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isExpired() {
        long timeDiff = System.currentTimeMillis() - getLastUpdated();
        // Example: a cache updated at 1,000 ms and checked at 7,201,000 ms has a difference of
        // 7,200,000, which equals the TTL, so it counts as expired.
        return timeDiff >= cacheTtl;
    }

    public void refresh() {
        fetchFromServer();
    }

    /**
     * Reads only the timestamp from the stored map and leaves the id lists and the Paginator
     * untouched.
     */
    public void restoreLastUpdated() {
        String cacheKey = getKey();
        Map<String, Object> sugMap = couchbaseStore.get(cacheKey);
        if (sugMap == null)
            return;

        if (sugMap.containsKey(getTimestampKey()))
            lastUpdated = (long) sugMap.get(getTimestampKey());
    }


    @Override
    public Map<String, Object> toMap() {

        Map<String, Object> map = new LinkedHashMap<>();
        map.put(getPrimaryIdsKey(), this.primaryIds);
        map.put(getSecondaryIdsKey(), this.secondaryIds);
        // The timestamp comes from the time of serialization, not from lastUpdated, so each save
        // records the moment it was written.
        map.put(getTimestampKey(), System.currentTimeMillis());
        return map;
    }
}
