/*
 * Keeps, for each language key, an ordered list of followed topic titles or feed ids, most
 * recently updated first, and persists it in a CouchbaseStore under a key built from that language
 * key. getInstance caches one object per key in a static map, and the constructor loads the stored
 * list once. onItemUpdated moves an updated item to the front while it is still followed, drops it
 * otherwise, and saves. mergeItems reconciles the stored order with MyInterestsModel's followed
 * ids. getKey and toMap supply the Couchable persistence; toMap returns null for an empty list.
 */
package com.pelneto.newSearch;

import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Language;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RecentSearches implements Couchable {
    /**
     * One instance per language key, filled by getInstance.
     */
    public static Map<String, RecentSearches> instances = new HashMap<String, RecentSearches>();

    /**
     * Holds BaseFeedItem titles or FeedItem feed ids, newest first.
     */
    List<String> items = new ArrayList<String>();
    String key;
    /**
     * Captured at construction and read only by loadFromCache; every save goes through
     * CouchbaseStore.getInstance() instead.
     */
    private CouchbaseStore database = CouchbaseStore.getInstance();

    public RecentSearches(String key) {
        this.key = key;

        // key must be assigned before this call, because loadFromCache looks the list up through
        // getKey.
        loadFromCache();
    }

    public static RecentSearches getInstance(String key) {
        if (instances.containsKey(key)) {
            RecentSearches instance = instances.get(key);
            // The key passed here is the map key the instance was built with, so setLanguage
            // leaves key as it was.
            instance.setLanguage(key);
            return instance;
        }
        RecentSearches instance = new RecentSearches(key);
        instance.setLanguage(key);
        instances.put(key, instance);
        return instance;
    }

    private void setLanguage(String key) {
        this.key = key;
    }

    public void onItemUpdated(Object data, boolean individual) {
        String title = null;
        if (data instanceof BaseFeedItem) {
            BaseFeedItem baseFeedItem = (BaseFeedItem) data;
            String language = baseFeedItem.getLanguage();
            // Items whose language does not equal this key belong to another language and are
            // ignored.
            if (!key.equals(language)) {
                return;
            }
            title = baseFeedItem.getTitle();
            // Removing and then re-inserting at index 0 moves the item to the front, e.g. [a, b,
            // c] with b still followed becomes [b, a, c]; with b unfollowed it becomes [a, c].
            if (items.contains(title)) {
                items.remove(title);
            }
            MyInterestsModel model = MyInterestsModel.forProfile(AppUtils.getDeviceId(), key);
            if (model.isTopicFollowed(title)) {
                items.add(0, title);
            }
            // The list is saved on every matching update, even when it did not change.
            CouchbaseStore.getInstance().save(this, true);
            // Listeners are notified only for individual updates, so a batch of updates can be
            // followed by a single notification.
            if (individual) {
                model.notifyListeners(null, false);
            }
        } else if (data instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) data;
            String feedlang = feedItem.getLanguage();
            if (!key.equals(feedlang)) {
                return;
            }
            String feedId = feedItem.getFeedId();
            if (items.contains(feedId)) {
                items.remove(feedId);
            }
            MyInterestsModel instance = MyInterestsModel.forProfile(AppUtils.getDeviceId(), key);
            if (instance.isTopicFollowed(feedId)) {
                items.add(0, feedId);
            }
            CouchbaseStore.getInstance().save(this, true);
            if (individual) {
                instance.notifyListeners(null, false);
            }
        }
    }

    @Override
    public String getKey() {
        // For a non-English key such as "fr" this gives "fr-irsmruids"; for the English key the
        // country name from settings is prefixed, so each country keeps its own English list.
        String processedText = key + "-irsmruids";
        if (Language.ENGLISH.getCode().equals(key)) {
            processedText = SettingsModel.getInstance().getSettings().getCountryName() + "-" + key + "-irsmruids";
        }
        return processedText;
    }

    /**
     * Returns the items stored under this object's key, or null when there are none
     */
    @Override
    public Map<String, Object> toMap() {
        // An empty or null list produces no map at all.
        if (ListUtils.isEmpty(items)) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(getKey(), this.items);
        return map;
    }

    /**
     * Load data from cache
     */
    private void loadFromCache() {
        String key = getKey();
        // The stored map holds the list under the same getKey string, and its value is read back
        // as a JSONArray.
        Map<String, Object> map = database.get(key);
        if (map == null) {
            // With no stored entry the list starts empty.
            items = new ArrayList<>();
            return;
        }
        this.items = JsonUtils.toStringList((JSONArray) map.get(getKey()));
    }

    public List<String> mergeItems() {
        // Stored order wins: the stored items that are still followed come first, and newly
        // followed ids are appended after them.
        List<String> followedItems = MyInterestsModel.forProfile(AppUtils.getDeviceId(), key).getFollowedIds();
        if (ListUtils.isEmpty(items)) {
            items = followedItems;
        } else {
            // Filters the stored list down to followed ids while keeping its order.
            List<String> finalList = new ArrayList<>();
            for (String item : items) {
                if (followedItems.contains(item)) {
                    finalList.add(item);
                }
            }
            items = finalList;
        }
        // When nothing is followed, a new empty list is returned and nothing is saved.
        if(ListUtils.isEmpty(items)) {
            return new ArrayList<>();
        }
        List<String> toAdd = new ArrayList<>();
        // Appends followed ids that are not yet present, in followed order, e.g. stored [b, a]
        // with followed [a, b, c] gives [b, a, c].
        for(String item: followedItems) {
            if (!items.contains(item)) {
                toAdd.add(item);
            }
        }
        items.addAll(toAdd);
        CouchbaseStore.getInstance().save(this);
        if (ListUtils.isEmpty(items)) {
            loadFromCache();
        }
        return items;
    }

    /**
     * Saves only when the link was actually present and removed.
     */
    public void removeItem(String link) {
        if (items.contains(link)) {
            items.remove(link);
            CouchbaseStore.getInstance().save(this);
        }
    }
}
