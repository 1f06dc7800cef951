/*
 * Holds, per language, the ids of default topic tiles and featured media, backed by the document
 * store and refreshed from the server. forLanguage returns one shared instance per cache key from
 * a static map, so every caller for the same language shares topic ids, media ids and the read
 * cursor. Reads go to memory first, then to the store through load, then to the network through
 * fetchTopics, which replaces the ids and saves both this object and the parsed items. A static
 * checksum lets fetchTopics skip parsing when the server's list is unchanged. The ids can also be
 * consumed in slices with takeIds or by page.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.util.Log;

import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Paginator;
import com.pelneto.data.json.ItemMapper;
import com.pelneto.data.json.PostConverter;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicTiles implements Couchable {

    String language;
    /**
     * Static, so one value is shared by every instance and language; load overwrites it from
     * whichever store record was read last.
     */
    static String checksum="";
    static Map<String,TopicTiles> cache=new HashMap<>();

    TopicTiles current=null;
    List<String> topicIds = new ArrayList<>();
    List<String> mediaIds = new ArrayList<>();
    List<BaseFeedItem> topics = new ArrayList<>();
    List<ArticlePost> mediaItems = new ArrayList<>();
    private CouchbaseStore store = CouchbaseStore.getInstance();
    /**
     * One day: 24 x 60 x 60 x 1000 = 86,400,000 ms.
     */
    private long ttlMillis = 1 * 24 * 60 * 60 * 1000L;
    private long lastUpdated = 0;

    public static TopicTiles forLanguage(String language) {
        return new TopicTiles().initFor(language);
    }

    /**
     * English is keyed by country name as well, giving "<country name>-en", so "en" in two
     * countries gets two entries; other languages use the code alone. The language is set again on
     * a cached hit because getKey depends on it.
     */
    private TopicTiles initFor(String language) {

        String key = language;
        if ("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountryName() + "-" + language;
        }

        if(cache.containsKey(key)) {
            current=cache.get(key);
            topics = new ArrayList<>();
            // getKey uses the language code to choose the store key.
            current.setLanguage(language);
            return current;
        }else {
            current=new TopicTiles();
            current.setLanguage(language);
            cache.put(key,current);
        }

        return current;
    }

    public static void setChecksum(String chk)    {
        checksum=chk;
    }

    private void setLanguage(String lang)    {
        language=lang;
    }

    public static String getChecksum()    {
        return checksum;
    }

    /**
     * A missing record resets both id lists to empty and leaves lastUpdated and the checksum
     * untouched. The topic ids sit in the record under the same string as the record key itself.
     */
    public void load() {
        String key = getKey();
        Map<String, Object> map = store.get(key);

        if (map == null) {
            topicIds = new ArrayList<>();
            mediaIds = new ArrayList<>();
            return;
        }

        List<String> tids = JsonUtils.toStringList((JSONArray) map.get(getKey()));
        List<String> mids = JsonUtils.toStringList((JSONArray) map.get(keyMediaIds()));

        if (map.containsKey(keyLastUpdated()))
            lastUpdated = Long.class.cast(map.get(keyLastUpdated())).longValue();

        if(map.containsKey(keyChecksum())) {
           setChecksum((String)map.get(keyChecksum()));
        }

        setTopicIds(tids);
        setMediaIds(mids);
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isTopicIdsEmpty() {
        return (null == topicIds) || topicIds.isEmpty();
    }

    @Override
    public String getKey() {
        // Non-English records use "<countryCode>-dftpcids"; English ones also put the country name
        // in front, matching the split made in initFor.
        String key=SettingsModel.getInstance().getSettings().getCountryCode()+ "-dftpcids";
        if("en".equals(language))
            key= SettingsModel.getInstance().getSettings().getCountryName() +"-" +SettingsModel.getInstance().getSettings().getCountryCode()+  "-dftpcids";
        return key;
    }

    public boolean isMediaIdsEmpty() {
        return (null == mediaIds) || mediaIds.isEmpty();
    }

    /**
     * A never-loaded instance has lastUpdated 0, so it is always stale; otherwise it turns stale
     * once a full day has passed since the last fetch or load.
     */
    public boolean isStale() {
        long now = System.currentTimeMillis();

        long diff = (now - getLastUpdated());

        Log.d("RELOADING TILES", " in onstart of topic tiles"+now+"  "+getLastUpdated());

        return diff >= ttlMillis;
    }

    /**
     * Reorders nothing: it strips parenthesised text from each subtitle in place. The pattern is
     * greedy, so "News (12) today (live)" becomes "News".
     */
    public List<BaseFeedItem> sortTopics()   {
        for(BaseFeedItem one:topics)    {
            one.setSubtitle(one.getSubtitle().replaceAll("\\(.+\\)","").trim());
        }

        return topics;
    }


    /**
     * Loads first when no topic ids are held, so saving a fresh instance keeps the stored ids
     * instead of writing empty ones. The save time is stamped here rather than taken from
     * lastUpdated.
     */
    @Override
    public Map<String, Object> toMap() {
        if (isTopicIdsEmpty())
            load();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(getKey(), getTopicIds());
        map.put(keyMediaIds(), getMediaIds());
        map.put(keyLastUpdated(), System.currentTimeMillis());
        map.put(keyChecksum(),getChecksum());
        return map;
    }

    /**
     * Never goes to the network: it uses ids in memory, then ids from the store; with neither, it
     * returns whatever media list is held, which is empty if nothing was ever fetched.
     */
    public List<ArticlePost> getMediaItems(int count) {
        if (!isMediaIdsEmpty()) {
            mediaItems=MagazineRepository.getInstance().getMagazines(mediaIds,null);
            return mediaItems;
        } else load();

        if (!isMediaIdsEmpty()) {
            mediaItems=MagazineRepository.getInstance().getMagazines(mediaIds,null);
            return mediaItems;
        }

        return mediaItems;
    }

    /**
     * Both the unchanged-checksum shortcut and the full parse need a 200 reply with a d object;
     * otherwise the result is an empty list. Topic ids are replaced only when tpL is present,
     * media ids only when mzL is present.
     */
    public List<BaseFeedItem> fetchTopics(int count) {

            try{

                Uri.Builder builder= AppUtils.newCommonUriBuilder();

                builder.appendPath("api")
                        .appendPath("v2")
                        .appendPath("topics")
                        .appendPath("list")
                        .appendQueryParameter("lI", "tbT");

                String url=builder.build().toString();
                RequestParams params= new RequestParams();
                params.setUrl(url);
                params.setMethod("GET");

                HttpResponse response= RequestExecutor.getInstance().execute(params);

                if(response!=null && response.getStatusCode()==200) {
                    String json= response.getBody();

                    if(json==null)  {
                        Log.d("TestPelnetoTopics ","json null");
                        return new ArrayList<>();
                    }

                    JSONObject j=new JSONObject(json);

                    if(!j.has("d")) {
                        Log.d("TestPelnetoPosts ","No data");
                        return new ArrayList<>();
                    }

                if (j.has("checksum")) {
                    String newChecksum = j.getString("checksum");

                    // Parses again when no ids are held, when the reply's checksum is empty, or
                    // when it differs from the stored one; only a matching checksum with ids in
                    // hand returns the stored topics.
                    if (isTopicIdsEmpty() || newChecksum == null || newChecksum.isEmpty() || !newChecksum.equals(getChecksum()))
                        setChecksum(newChecksum);
                    else {
                        // unchanged checksum: serve the stored topics
                        return TopicRepository.getInstance(null).fetch(getTopicIds());
                    }
                }

                lastUpdated = System.currentTimeMillis();

                JSONObject d=j.getJSONObject("d");

                if(!d.isNull("tpL")) {
                    Map<String,BaseFeedItem> map=ItemMapper.parseTopicMap(d.getJSONArray("tpL"));
                    // Topics and media from the response replace any held from an earlier fetch.
                    topics = new ArrayList<>(map.values());
                    if(!d.isNull("tbT"))
                        setTopicIds(ItemMapper.parseStrings(d.getJSONArray("tbT")));
                }

                    if(!d.isNull("mzL")) {
                        Map<String,ArticlePost> postmap=PostConverter.parsePostMap(d.getJSONArray("mzL"));
                        mediaItems = new ArrayList<>(postmap.values());
                        if(!d.isNull("fMIDL")) {
                            setMediaIds(PostConverter.parseStrings(d.getJSONArray("fMIDL")));
                        }
                    }

                    // Saving this object goes through toMap, which writes the new ids, the
                    // checksum and the current time to the store.
                    CouchbaseStore.getInstance().save(this,true);
                    CouchbaseStore.getInstance().saveList(topics);
                if (ListUtils.isNotEmpty(mediaItems))
                        CouchbaseStore.getInstance().saveList(mediaItems);

                String lang = SettingsModel.getInstance().getSettings().getCountryCode();
                // Listeners of the interests model for this device and country are told that the
                // topics changed.
                MyInterestsModel.forProfile(AppUtils.getDeviceId(),lang).notifyListenersOnChange(null,false);

                    return topics;
                } else {
                    Log.d("TestPelnetoTopics ", "responce code ");
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        return new ArrayList<>();
    }

    public List<String> getMediaIds() {
        return mediaIds;
    }

    /**
     * Memory first, then the store, then the network; after a fetch the topics field holds
     * whatever fetchTopics assigned to it.
     */
    public List<BaseFeedItem> getTopics(int count) {
        if (!isTopicIdsEmpty()) {
            topics=TopicRepository.getInstance(null).fetch(topicIds);
            return sortTopics();
        } else load();

        if (!isTopicIdsEmpty()) {
            topics=TopicRepository.getInstance(null).fetch(topicIds);
            return sortTopics();
        } else fetchTopics(count);

        return sortTopics();
    }

    public List<String> getTopicIds() {
        return topicIds;
    }

    public void setMediaIds(List<String> mids) {
        mediaIds = mids;
    }

    public void setTopicIds(List<String> tids) {
        topicIds = tids;
    }

    public String keyChecksum()    {
        return "chktpcids";
    }

    public String keyMediaIds() {
        return "fmzids";
    }

    public String keyLastUpdated() {
        return "lutstpcids";
    }

    // As the store of topic ids that the location and local feeds page through.
    private int taken = 0;

    public static TopicTiles forCountry(String language) {
        return forLanguage(language);
    }

    public List<String> getIds() {
        return topicIds;
    }

    /** The next count ids not yet taken. */
    public List<String> takeIds(int count) {
        // With five ids and nothing taken, takeIds(3) gives ids 0 to 2 and a second takeIds(3)
        // gives ids 3 and 4; later calls give an empty list until refresh resets the cursor.
        List<String> ids = new ArrayList<>();
        while (topicIds != null && taken < topicIds.size() && ids.size() < count)
            ids.add(topicIds.get(taken++));
        return ids;
    }

    /** Loads the ids again from the server and starts taking from the first. */
    public void refresh() {
        // The cursor is reset before the fetch, so taking starts from the first id even if the
        // fetch fails and the old ids stay.
        taken = 0;
        fetchTopics(0);
    }

    /**
     * A new paginator over the current ids is built on every call, so pages follow the latest ids.
     */
    private Paginator pages() {
        Paginator paginator = new Paginator();
        paginator.setItems(topicIds != null ? topicIds : new ArrayList<String>());
        return paginator;
    }

    /** The ids of a page (1-based). */
    public List<String> getPageIds(int page) {
        return pages().getPage(page);
    }

    /**
     * Page numbers start at 1: with a page count of 3, page 3 and above count as last.
     */
    public boolean isLastPage(int page) {
        return page >= pages().getPageCount();
    }
}
