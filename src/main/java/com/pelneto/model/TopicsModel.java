/*
 * Holds the recommended topic ids for a language, with English split by country, and caches them
 * in Couchbase together with a fetch time and a server checksum. getTopics serves ids from memory,
 * then from the cached document, and only then fetches a page from the recommendedtopics API.
 * refreshTopics always fetches. A fetch compares the server checksum with the stored one and, when
 * they match, reuses the known ids instead of parsing the payload. isTopicsExpired applies a
 * one-hour window so callers can decide when to refresh. The checksum is static, so all instances
 * share it whatever their language.
 */
package com.pelneto.model;

import android.net.Uri;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsModel implements Couchable {
    /**
     * Shared models keyed by language, with English keyed as country-language, e.g. "us-en".
     */
    static Map<String, TopicsModel> modelMap = new HashMap<String, TopicsModel>();
    /**
     * An empty value means no checksum is known yet; the match shortcut in getDataFromServer needs
     * both checksums to be non-empty.
     */
    private static String checkSum = "";
    TopicsModel topicsModel = null;
    String language;

    List<String> topicIds = new ArrayList<String>();

    private CouchBaseManager cbm;
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private long TOPICS_EXPIRATION_TIME = 1 * 60 * 60* 1000; //1 hour
    /**
     * Stays at zero until a fetch or a cache load sets it, so a new model counts as expired.
     */
    private long lastUpdatedTimestamp = 0;

    public static TopicsModel getInstance(String language)
    {
        // The new instance only does the lookup; the model returned comes from modelMap.
        TopicsModel topicsModel = new TopicsModel();
        return topicsModel.getTopicsModel(language);
    }

    public TopicsModel()
    {
        cbm = CouchBaseManager.getInstance();
    }

    public TopicsModel getTopicsModel(String language)
    {
        String key = language;
        if("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountry()+"-"+language;
        }
        if (modelMap.containsKey(key)) {
            topicsModel = modelMap.get(key);
            // This reset acts on the lookup instance, so the cached model keeps its ids.
            topicIds = new ArrayList<>();
            topicsModel.setLanguage(language);
            return topicsModel;
        } else {
            topicsModel = new TopicsModel();
            topicIds = new ArrayList<>();
            topicsModel.setLanguage(language);
            modelMap.put(key, topicsModel);
            return topicsModel;
        }
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = null;
        if(topicIds != null && !topicIds.isEmpty()) {
            map = new LinkedHashMap<>();
            map.put(getKey(), topicIds);
            // The timestamp written is the time toMap runs, not the lastUpdatedTimestamp field.
            map.put(getLastUpdatedTimeStampKey(), System.currentTimeMillis());
            map.put(getCheckSumKey(), checkSum);
        }
        return map;
    }

    public String getLastUpdatedTimeStampKey()
    {
        return "lutstpcids";
    }

    public String getCheckSumKey()
    {
        return "chktpcids";
    }

    public String getKey()
    {
        // Example: field "en", country "us", language "en" gives "us-en-tpcids"; otherwise a key
        // like "hi-tpcids".
        String key = SettingsModel.getInstance().getSettings().getLanguage()+"-tpcids";
        if("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountry()+"-"+ SettingsModel.getInstance().getSettings().getLanguage()+"-tpcids";
        }
        return key;
    }



    /**
     * A non-200 response, a null body, a body without "data", and any exception each give an empty
     * list. Only a parsed payload replaces topicIds and is saved.
     */
    public List<PelnetoTopic> getDataFromServer(int page) {
        List<PelnetoTopic> pelnetoTopics = null;
        Log.d("PelnetoTopicsTest ", "From Server");
        Settings settings = SettingsModel.getInstance().getSettings();
        try {

            // The request goes to /api/recommendedtopics with geo, langEdition and page query
            // parameters; for page 0 it carries page=0.
            Uri.Builder builder = new Uri.Builder().scheme(URLPatterns.SCHEMA)
                    .authority(URLPatterns.HOSTNAME)
                    .appendPath("api")
                    .appendPath("recommendedtopics")
                    .appendQueryParameter("geo", settings.getCountry())
                    .appendQueryParameter("langEdition", settings.getLanguage())
                    .appendQueryParameter("page", Integer.toString(page));
            String url = builder.build().toString();
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            if (response != null && response.getResponseCode() == 200) {
                String json = response.getBody();
                if (json == null) {
                    Log.d("TestPelnetoTopics ", "json null");
                    pelnetoTopics = new ArrayList<>();
                } else {
                    JSONObject responceJson = new JSONObject(json);
                    if (responceJson.has("data")) {
                        if (responceJson.has("checksum")) {
                            String newchecksum = responceJson.getString("checksum");
                            // Equal non-empty checksums mean the list has not changed, so the ids
                            // already in memory are resolved and returned without parsing or
                            // saving.
                            if (checkSum != null && !checkSum.isEmpty() && newchecksum != null && !newchecksum.isEmpty() && newchecksum.equals(checkSum)) {
                                PelnetoTopicModel pelnetoTopicModel = PelnetoTopicModel.getInstance();
                                pelnetoTopics = pelnetoTopicModel.getPelnetoTopics(topicIds);
                                return pelnetoTopics;
                            }
                            else
                                checkSum = newchecksum;
                        }

                        JSONObject dataJSONObject = responceJson.getJSONObject("data");
                        JSONArray topicsJsonArray = dataJSONObject.getJSONArray("topics");
                        pelnetoTopics = PelnetoTopicConverter.getFromJsonArray(topicsJsonArray);
                        // topicIds is replaced before the save because toMap reads this field. The
                        // topic objects themselves are stored separately as a list.
                        topicIds = this.getTopicIds(pelnetoTopics);
                        lastUpdatedTimestamp = System.currentTimeMillis();
                        CouchBaseManager.getInstance().save(this, true);
                        CouchBaseManager.getInstance().saveList(pelnetoTopics);
                    }
                    else
                    {

                        Log.d("TestPelnetoPosts ", "No data");
                        pelnetoTopics = new ArrayList<>();
                    }

                }

            } else {
                Log.d("TestPelnetoTopics ", "responce code ");
                pelnetoTopics = new ArrayList<>();
            }

        } catch (Exception e) {
            // Any failure, including JSON parsing errors, is logged and turned into an empty list.
            e.printStackTrace();
            pelnetoTopics = new ArrayList<>();
        }

        return pelnetoTopics;
    }

    private List<String> getTopicIds(List<PelnetoTopic> pelnetoTopicList)
    {
        List<String> topicIdList = new ArrayList<>();
        for(PelnetoTopic topic : pelnetoTopicList)
        {
            topicIdList.add(topic.getTopicId());
        }
        return topicIdList;
    }

    /**
     * Reads memory only, with no cache or network fallback; returns an empty list when no ids are
     * held.
     */
    public List<PelnetoTopic> getAllTopics() {
        if (topicIds != null && !topicIds.isEmpty())
        {
            PelnetoTopicModel pelnetoTopicModel = PelnetoTopicModel.getInstance();
            return pelnetoTopicModel.getPelnetoTopics(this.topicIds);
        }
        return new ArrayList<>();
    }
    /**
     * The page number is used only when memory and cache are both empty and the network is
     * reached.
     */
    public List<PelnetoTopic> getTopics(int page)
    {
        if (topicIds != null && !topicIds.isEmpty())
        {
            PelnetoTopicModel pelnetoTopicModel = PelnetoTopicModel.getInstance();
            return pelnetoTopicModel.getPelnetoTopics(this.topicIds);
        }
        else
        {
            getFromCache();
            if (topicIds != null && !topicIds.isEmpty()) {
                PelnetoTopicModel pelnetoTopicModel = PelnetoTopicModel.getInstance();
                return pelnetoTopicModel.getPelnetoTopics(this.topicIds);
            } else {
                return getDataFromServer(page);
            }
        }
    }

    private void getFromCache(){
        String key = getKey();
        Map<String, Object> documentMap = cbm.get(key);
        if(documentMap == null){
            topicIds = new ArrayList<>();
        }else {
            // The cached list replaces the field as is; a document without the id key leaves
            // topicIds null, which the null checks in getTopics allow for.
            List<String> topicIds = (List) documentMap.get(getKey());
            if (documentMap.containsKey(getLastUpdatedTimeStampKey())){
                // The cast expects the stored timestamp to come back as a Long.
                lastUpdatedTimestamp = (Long)documentMap.get(getLastUpdatedTimeStampKey());
            }
            if (documentMap.containsKey(getCheckSumKey())){
                // Loading the cache overwrites the static checksum for every instance, not only
                // this one.
                checkSum = (String)documentMap.get(getCheckSumKey());
            }
            this.topicIds = topicIds;
        }
    }

    public boolean isTopicsExpired()
    {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime -  getLastUpdatedTimestamp();
        Log.d("RELOADING TILES", " in onstart of topic tiles" + currentTime +  "  "+ getLastUpdatedTimestamp());
        // Example: updated 90 minutes ago gives 5,400,000 ≥ 3,600,000, so true; exactly one hour
        // also counts as expired because the test is <=.
        if (TOPICS_EXPIRATION_TIME <= timeDiff)
        {
            return true;
        }
        return false;
    }
    public long getLastUpdatedTimestamp()
    {
        return lastUpdatedTimestamp;
    }

    public void refreshTopics()
{
    Log.d("RELOADING TILES", " in topic tiles getting from server");
    // The returned list is discarded; the refresh takes effect through the fields and stored
    // documents.
    getDataFromServer(0);
    Log.d("RELOADING TILES", " in topic tiles getting from server is done");
}

}
