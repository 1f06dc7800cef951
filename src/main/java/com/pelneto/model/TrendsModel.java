/*
 * Provides trending topics for the current language and country. It combines an in-memory
 * PelnetoTrend, a Couchbase copy stored under that trend's own key, and the trendingtopics API.
 * getTrends reads memory, then the cache, and turns the stored ids into topic objects through
 * PelnetoTopicModel. refreshTopics fetches from the network and replaces the held trend only when
 * the server sends a changed, non-empty list. The checksum and timestamp are carried inside the
 * PelnetoTrend, and isTrendsExpired checks that timestamp against a thirty-minute window.
 */
package com.pelneto.model;

import android.net.Uri;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.PelnetoTrend;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.data.converters.PelnetoTrendsConverter;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trending topic ids per language, stored through the PelnetoTrend document key.
 */
public class TrendsModel {
    /**
     * Static, so it holds the model returned by the latest getTrendsModel call for any language.
     */
    private static TrendsModel trendsModel;
    static Map<String, TrendsModel> modelMap = new HashMap<String, TrendsModel>();
    String language;
    protected PelnetoTrend pelnetoTrend;

    private CouchBaseManager cbm;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private long TOPICS_EXPIRATION_TIME = 30 * 60 * 1000; //half hour

    public static TrendsModel getInstance(String lanuguage) {
        // The new instance only does the lookup through getTrendsModel.
        TrendsModel topicsModel = new TrendsModel();
        return topicsModel.getTrendsModel(lanuguage);
    }

    public TrendsModel()
    {
        cbm = CouchBaseManager.getInstance();
    }

    /**
     * English is keyed per country, e.g. "in-en". The PelnetoTrend below is set on the lookup
     * instance, not on the model that is returned.
     */
    public TrendsModel getTrendsModel(String language)
    {
        String key = language;
        if("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountry()+"-"+language;
        }
        if (modelMap.containsKey(key))
        {
            trendsModel = modelMap.get(key);
            return trendsModel;
        }
        else
        {
            trendsModel = new TrendsModel();
            pelnetoTrend = new PelnetoTrend();
            trendsModel.setLanguage(language);
            modelMap.put(key, trendsModel);
            return trendsModel;
        }

    }
    private void setLanguage(String language) {
        this.language = language;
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
     * Returns null when neither memory nor cache yields ids; this method never calls the network.
     */
    public PelnetoTrend getTrends()
    {
        if (pelnetoTrend != null && !pelnetoTrend.isEmpty())
        {
            return getPelnetoTopics(pelnetoTrend);
        }
        else
        {
            getFromCache();
            if (pelnetoTrend != null && !pelnetoTrend.isEmpty()) {
                return getPelnetoTopics(pelnetoTrend);
            }
        }
        return null;
    }

    /**
     * Changes the trend passed in by attaching its resolved topics, and returns that same object.
     */
    public PelnetoTrend getPelnetoTopics(PelnetoTrend pelnetoTrend)
    {
        PelnetoTopicModel pelnetoTopicModel = PelnetoTopicModel.getInstance();
        List<PelnetoTopic> pelnetoTopicList = pelnetoTopicModel.getPelnetoTopics(pelnetoTrend.getTopicIds());
        pelnetoTrend.setPelnetoTopicList(pelnetoTopicList);
        return pelnetoTrend;
    }

    private void getFromCache(){

        // The cache key comes from the PelnetoTrend itself, not from this model's language field.
        if (pelnetoTrend == null)
            pelnetoTrend = new PelnetoTrend();
        String key = pelnetoTrend.getKey();
        Map<String, Object> documentMap = cbm.get(key);
        if(documentMap == null){
            pelnetoTrend.setTopicIds(new ArrayList<String>());
        }else {
            PelnetoTrend dbveoozTrend = PelnetoTrendsConverter.pelnetoTrendFromMap(documentMap);
            pelnetoTrend.setTopicIds(dbveoozTrend.getTopicIds());
            pelnetoTrend.setChecksum(dbveoozTrend.getChecksum());
            pelnetoTrend.setLastUpdatedTimestamp(dbveoozTrend.getLastUpdatedTimestamp());
        }
    }

    /**
     * Returns the held trend when the response is unchanged, empty or unusable, the new trend
     * after a successful parse, and a fresh PelnetoTrend after an exception.
     */
    private PelnetoTrend getFromNetwork() {
        List<PelnetoTopic> pelnetoTopics = null;
        // Results are built in a separate object so that the held trend is replaced only once a
        // non-empty list exists.
        PelnetoTrend headerPelnetoTrend = new PelnetoTrend();
        Settings settings = SettingsModel.getInstance().getSettings();
        try {

            Uri.Builder builder = new Uri.Builder().scheme(URLPatterns.SCHEMA)
                    .authority(URLPatterns.HOSTNAME)
                    .appendPath("api")
                    .appendPath("trendingtopics")
                    .appendQueryParameter("geo", settings.getCountry())
                    .appendQueryParameter("langEdition", settings.getLanguage());
            String url = builder.build().toString();
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            // The request goes to /api/trendingtopics with geo and langEdition taken from the
            // current settings.
            if (response != null && response.getResponseCode() == 200) {
                String json = response.getBody();
                if (json == null) {
                    Log.d("TestPelnetoTopics ", "json null");
                    return pelnetoTrend;
                } else {
                    JSONObject responceJson = new JSONObject(json);
                    if (responceJson.has("data")) {
                        if (responceJson.has("checksum")) {
                            String newchecksum = responceJson.getString("checksum");
                            // Equal non-empty checksums mean the list has not changed, so the held
                            // trend is returned without parsing or saving.
                            if (pelnetoTrend != null && pelnetoTrend.getChecksum() != null && !pelnetoTrend.getChecksum().isEmpty() && newchecksum != null && !newchecksum.isEmpty() && newchecksum.equals(pelnetoTrend.getChecksum())) {
                                return pelnetoTrend;
                            }
                            else {
                                headerPelnetoTrend.setChecksum(newchecksum);
                            }
                        }

                        JSONObject dataJSONObject = responceJson.getJSONObject("data");
                        JSONArray topicsJsonArray = dataJSONObject.getJSONArray("topics");
                        pelnetoTopics = PelnetoTopicConverter.getFromJsonArray(topicsJsonArray);
                        List<String> topicIds = this.getTopicIds(pelnetoTopics);
                        headerPelnetoTrend.setTopicIds(topicIds);
                        headerPelnetoTrend.setPelnetoTopicList(pelnetoTopics);
                        // Only a non-empty result is given a timestamp, saved with its topics, and
                        // adopted as the held trend.
                        if (headerPelnetoTrend != null && !headerPelnetoTrend.isEmpty()) {
                            headerPelnetoTrend.setLastUpdatedTimestamp(System.currentTimeMillis());
                            CouchBaseManager.getInstance().save(headerPelnetoTrend, true);
                            CouchBaseManager.getInstance().saveList(pelnetoTopics);
                            // Adopting the new trend makes later getTrends calls and expiry checks
                            // use its ids and timestamp.
                            pelnetoTrend = headerPelnetoTrend;
                        }

                    }
                    else
                    {
                        Log.d("TestPelnetoPosts ", "No data");
                        return pelnetoTrend;
                    }

                }

            } else {
                Log.d("TestPelnetoTopics ", "responce code ");
                return pelnetoTrend;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // After an exception the held trend is left as it was; callers get an empty trend
            // instead.
            return new PelnetoTrend();
        }

        return pelnetoTrend;
    }


    public boolean isTrendsExpired()
    {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - getLastUpdatedTimestamp();
        Log.d("RELOADING TILES", " in onstart of topic tiles" + currentTime +  "  "+ getLastUpdatedTimestamp());
        // Example: with no trend held the timestamp is 0, so the difference is the whole current
        // time and the result is true.
        if (TOPICS_EXPIRATION_TIME <= timeDiff)
        {
            return true;
        }
        return false;
    }

    public long getLastUpdatedTimestamp(){
        // A null trend counts as timestamp 0, which makes isTrendsExpired report true.
        return pelnetoTrend == null? 0: pelnetoTrend.getLastUpdatedTimestamp();
    }

    public void refreshTopics(){
        // The returned trend is discarded; the effect comes through the pelnetoTrend field and the
        // saved documents.
        getFromNetwork();
    }
}
