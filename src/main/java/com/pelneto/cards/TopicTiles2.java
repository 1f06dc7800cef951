/*
 * Holds a per-locale list of topic items, saved through CouchbaseStore as a Couchable and
 * refreshed from the topics list API. getInstance keeps one object per key in a static map, with
 * English keyed by country name as well. getKey, toMap and loadFromStore share the same store
 * keys, so a later instance with the same locale and country can read back a saved object.
 * fetchTopics replaces the list, records the server checksum and saves both the object and its
 * items. getTopicsWithTrends builds the user's own interests followed by trend suggestions for the
 * remaining topics, while the checksum, the last locale set and the last instance returned are
 * static and shared by every instance.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.util.Log;

import com.pelneto.config.ApiConfig;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.TopicMapper;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicTiles2 implements Couchable {
    /**
     * Largest age before isReloadDue returns true; the constructor sets it to 86,400,000 ms.
     */
    private long reloadIntervalMs;
    /**
     * Mirrors the locale of whichever instance last went through setLocale. Store keys and
     * requests use instanceLocale instead.
     */
    public static String locale;
    private String instanceLocale;
    /**
     * Starts at 0, so a new object is due for reload until loadFromStore finds a saved time.
     */
    private long lastUpdatedMs;
    /**
     * Keyed the way getInstance builds its key, so each locale, and each country for English,
     * reuses one object.
     */
    static Map<String, TopicTiles2> instances = new HashMap<>();
    /**
     * Shared by every instance: the last checksum loaded from the store or returned by the server.
     * toMap writes it into each saved map.
     */
    static String checksum = "";
    List<BaseFeedItem> topics = new ArrayList<>();
    private CouchbaseStore store;

    static TopicTiles2 current = null;

    /**
     * English instances are keyed per country because the same language code serves several
     * countries. Each call clears the topics and sets the instance's own locale, which getKey uses;
     * the shared static locale is rewritten as well.
     */
    public static TopicTiles2 getInstance(String locale) {

        // Example: the English code with country name IN gives the key IN-<code>, and any other
        // locale is its own key. The country name is read at call time, so switching country picks
        // or creates a different instance.
        String key =
                Language.ENGLISH.getCode().equals(locale) ? SettingsModel.getInstance().getSettings().getCountryName() + "-" + locale : locale;
        // A reused instance is not read from the store again and keeps its emptied list. It stays
        // empty until load, getTopicsWithTrends or fetchTopics fills it.
        if (instances.containsKey(key)) {
            current = instances.get(key);
            current.setTopics(new ArrayList<>());
            current.setLocale(locale);
            return current;
        }
        current = new TopicTiles2();
        current.setTopics(new ArrayList<>());
        current.setLocale(locale);
        // Only a new instance loads from the store, and it does so after setLocale so that getKey
        // sees the locale.
        current.loadFromStore();
        instances.put(key, current);
        return current;
    }

    public static void setChecksum(String chksum) {

        checksum = chksum;
    }

    private void setLocale(String l) {
        instanceLocale = l;
        locale = l;
    }

    public TopicTiles2() {
        new ArrayList<>();
        store = CouchbaseStore.getInstance();
        reloadIntervalMs = (long) (1000 * 60 * 60 * 24); // every 24 h;
        lastUpdatedMs = 0;
    }

    public static String getChecksum() {

        return checksum;
    }

    /**
     * Reads the map saved under getKey(). The topics JSON string sits in that map under the same
     * key, next to the update time and checksum that toMap writes. With no saved map the list
     * becomes empty; if parsing fails before the list is built, the list stays as it was.
     */
    private void loadFromStore() {
        String topicsKey = getKey();
        Map<String, Object> map = store.get(topicsKey);
        if (map == null) {
            this.topics = new ArrayList<>();
            return;
        }
        JSONArray topicsArray;
        List<BaseFeedItem> topics;
        try {
            topicsArray = new JSONArray((String) map.get(getKey()));
            topics = TopicMapper.jsonArrayToTopics(topicsArray);
            this.topics = topics;
            if (map.containsKey(getUpdatedKey())) {
                this.lastUpdatedMs = (long) map.get(getUpdatedKey());
            }
            if (map.containsKey(getChecksumKey())) {
                // Overwrites the shared checksum, so loading any locale changes the value that
                // every instance reports.
                TopicTiles2.setChecksum((String) map.get(getChecksumKey()));
            }
            this.setTopicIds(TopicMapper.topicIds(this.topics));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public long getLastUpdated() {
        return lastUpdatedMs;
    }

    public List<BaseFeedItem> getTopics() {
        return topics;
    }

    public boolean isEmpty() {
        return topics == null || topics.isEmpty();
    }

    public String getUpdatedKey() {
        return "lutstpcids";
    }

    public String getChecksumKey() {

        return "chktpcids";
    }

    @Override
    public String getKey() {
        // A locale L gives L-tpcids. The English code with country name C gives C-<code>-tpcids,
        // which is the getInstance key plus the suffix.
        String topicIdsKey = instanceLocale + "-tpcids";
        if (Language.ENGLISH.getCode().equals(instanceLocale)) {
            topicIdsKey = SettingsModel.getInstance().getSettings().getCountryName() + "-" + instanceLocale + "-tpcids";
        }
        return topicIdsKey;
    }

    /**
     * Due once at least 24 hours have passed since lastUpdatedMs. Example: topics saved 23 hours
     * ago are not due, 25 hours ago are due, and a never-saved object (time 0) is always due.
     */
    public boolean isReloadDue() {
        long now = System.currentTimeMillis();

        long delta = now - getLastUpdated();
        Log.d("RELOADING TILES", " in onstart of topic tiles" + now + "  " + getLastUpdated());
        if (delta >= reloadIntervalMs) {
            return true;
        }

        return false;
    }

    public void refresh() {
        this.fetchTopics(0);
    }

    @Override
    public Map<String, Object> toMap() {
        if (isEmpty()) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();

        // These three entries match what loadFromStore reads: the topics as a JSON string, the
        // time of this call as the update stamp, and the shared checksum.
        map.put(getKey(), TopicMapper.topicListToJsonArray(getCachedTopics()).toString());
        map.put(getUpdatedKey(), System.currentTimeMillis());
        map.put(getChecksumKey(), getChecksum());
        return map;

    }

    /**
     * Reloads from the store first, which replaces the current list. The result starts with the
     * user's own items, resolved from MyInterestsModel's topic and source ids. When cached topics
     * remain that the user lacks, it then adds a heading item and one item titled trends whose
     * children are the repository's trends for those topic ids.
     */
    public List<BaseFeedItem> getTopicsWithTrends() {
        loadFromStore();
        List<BaseFeedItem> topics = new ArrayList<>();
        MyInterestsModel model =
                MyInterestsModel.forProfile(AppUtils.getDeviceId(), instanceLocale);
        // The data model's items are extended with the source ids, then replaced by the ids of the
        // resolved items. The model ends up holding only ids that resolved.
        model.getDataModel().setTopicIds(model.getTopicIds());
        model.getDataModel().getItems().addAll(model.getSourceIds());
        List<String> ids = model.getDataModel().getItems();
        List<BaseFeedItem> res = model.getSourcesFor(ids);
        res = new ArrayList<>(res);
        model.getDataModel().setItems(TopicMapper.topicIds(res));
        topics.addAll(res);


        if (!isEmpty()) {
            List<String> topicIds = TopicMapper.topicIds(getCachedTopics());
            // ids is still the list read before setItems, so ids that did not resolve are excluded
            // from the suggestions too.
            topicIds.removeAll(ids);
            // When every cached topic is already among the user's ids, no heading or trends item
            // is added.
            if(ListUtils.isEmpty(topicIds))
                return topics;

            TopicRepository repo = TopicRepository.getInstance(instanceLocale);
            List<BaseFeedItem> trends = repo.getTrends(topicIds);

            BaseFeedItem heading = new BaseFeedItem();
            heading.setSubtitle("SUGGESTED TOPICS");
            heading.setNeedsRefresh(true);
            heading.setTitle("heading");
            topics.add(heading);

            BaseFeedItem items = new BaseFeedItem();
            items.setSubtitle("trends");
            items.setTitle("trends");
            items.setChildren(trends);
            topics.add(items);
        }

        return topics;
    }

    public List<BaseFeedItem> fetchTopics(int size) {
        Settings settings = SettingsModel.getInstance().getSettings();
        try {
            Uri.Builder builder = new Uri.Builder();
            // The query carries the locale, the state name (or None), the country name and lI=fT;
            // the path is api/v2/topics/list.
            builder.scheme(ApiConfig.SCHEME).authority(ApiConfig.AUTHORITY)
                    .appendQueryParameter("l", instanceLocale)
                    .appendQueryParameter("sl",settings.getStateNameOrNone())
                    .appendQueryParameter("g",settings.getCountryName());
            builder.appendPath("api").appendPath("v2").appendPath("topics").appendPath("list")
                    .appendQueryParameter("lI", "fT");
            String url = builder.build().toString();
            RequestParams request = new RequestParams();
            request.setUrl(url);
            request.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(request);
            if (response != null && response.getStatusCode() == 200) {
                String json = response.getBody();

                if (json == null) {
                    Log.d("TestPelnetoTopics ", "json null");
                    return new ArrayList<>();
                }
                JSONObject data = new JSONObject(json);
                String checksum = null;
                // The checksum is read from the top level of the response, beside d, and only when
                // d exists. The topics are the tpL array inside d.
                if (data.has("d")) {

                    if (data != null && data.has("checksum")) {
                        checksum = data.getString("checksum");
                        setChecksum(checksum);
                    }
                    JSONArray topicsArray = data.getJSONObject("d").getJSONArray("tpL");

                    List<BaseFeedItem> topicsList = new ArrayList<>();
                    topicsList.addAll(ItemMapper.parseTopicMap(topicsArray).values());
                    // The list is replaced before the empty check, so an empty response also
                    // clears the topics but is not saved.
                    this.setTopics(topicsList);
                    if (isEmpty()) {
                        return new ArrayList<>();
                    }
                    // Saves this object through toMap, then each topic item on its own.
                    CouchbaseStore.getInstance().save(this,true);
                    CouchbaseStore.getInstance().saveList(topicsList);

                    return topicsList;
                } else {
                    Log.d("TestPelnetoPosts ", "No data");
                }
            } else {
                Log.d("TestPelnetoTopics ", "responce code ");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Every path without a non-empty d.tpL ends here with an empty list. The current topics
        // are kept unless setTopics was already reached.
        return new ArrayList<>();
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change this cache. An
     * empty or null list yields a new empty one.
     */
    public List<BaseFeedItem> getCachedTopics() {
        if (!isEmpty()) {
            return getTopics();
        }
        return new ArrayList<>();
    }

    public void setTopics(List<BaseFeedItem> topics) {
        this.topics = topics;
    }

    public void setTopicIds(List<String> list) {


    }

    /** Reads the kept topics again. */
    public void load() {
        loadFromStore();
    }

    /**
     * Uses the same 24-hour test as isReloadDue.
     */
    public boolean isExpired() {
        return isReloadDue();
    }
}
