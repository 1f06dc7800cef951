/*
 * Keeps, per language and for English also per country, a shared list of recommended source ids.
 * The list is loaded from the local Couchbase store, and the recommendedsources endpoint is used
 * only when neither memory nor the store holds any ids. getInstance returns a model from the
 * static map. getSources then tries in-memory ids, then getFromCache, then getDataFromServer, and
 * turns ids into sources through PelnetoSourceModel. A successful fetch replaces the ids, stamps
 * the time and saves both this model (through toMap) and the sources. The timestamp and checksum
 * are static, so every instance reads and writes the same pair whatever its language.
 */
package com.pelneto.model;

import android.net.Uri;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoSourceConverter;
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

public class SourceModel implements Couchable {

    /**
     * Cached models keyed by language, or by country-language for English; e.g. country "gb" with
     * "en" gives "gb-en". Nothing in this class removes an entry.
     */
    private static Map<String, SourceModel> modelMap = new HashMap<String, SourceModel>();
    /**
     * Shared by all instances and 0 until getFromCache loads a stored value or a fetch succeeds,
     * so isSourcesExpired reports true before then.
     */
    private static long lastUpdatedTimestamp = 0;
    /**
     * Shared by all instances and compared with the server's checksum to skip reparsing an
     * unchanged response.
     */
    private static String checkSum = "";
    List<String> sourceIds = new ArrayList<>();
    String language;
    /**
     * Set by getSourceModel on the instance it is called on, pointing at the cached model that
     * call returns.
     */
    SourceModel sourceModel = null;
    private CouchBaseManager cbm = CouchBaseManager.getInstance();
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour.
     */
    private long SOURCE_EXPIRATION_TIME = 1000 * 60 * 60;

    /**
     * The new instance only performs the lookup; the caller gets the cached model from the map,
     * not this instance.
     */
    public static SourceModel getInstance(String language) {
        SourceModel sourceModel = new SourceModel();
        return sourceModel.getSourceModel(language);
    }

    public SourceModel getSourceModel(String language) {
        // English models are kept per country
        String key = language;
        if ("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountry() + "-" + language;
        }
        if (modelMap.containsKey(key)) {
            sourceModel = modelMap.get(key);
            // This clears the ids of the instance doing the lookup, not of the returned model,
            // which keeps whatever ids it already holds.
            sourceIds = new ArrayList<>();
            sourceModel.setLanguage(language);
            return sourceModel;
        } else {
            sourceModel = new SourceModel();
            sourceIds = new ArrayList<>();
            sourceModel.setLanguage(language);
            modelMap.put(key, sourceModel);
            return sourceModel;
        }

    }

    private void setLanguage(String language) {

        this.language = language;
    }

    @Override
    public Map<String, Object> toMap() {
        // Returns null when there are no ids to store; otherwise it holds the ids under getKey,
        // the save moment (now, not lastUpdatedTimestamp) and the shared checksum.
        Map<String, Object> map = null;
        if (sourceIds != null && !sourceIds.isEmpty()) {
            map = new LinkedHashMap<>();
            map.put(getKey(), sourceIds);
            map.put(getLastUpdatedTimeStampKey(), System.currentTimeMillis());
            map.put(getCheckSumKey(), checkSum);
            return map;
        }

        return map;
    }

    public String getLastUpdatedTimeStampKey() {

        return "lutssrcids";
    }

    public String getCheckSumKey() {
        return "chksrcids";
    }

    @Override
    public String getKey() {
        // The prefix comes from the settings language, while the English test uses this model's
        // language; e.g. settings language "en", country "gb" and model language "en" give
        // "gb-en-srcids".
        String key = SettingsModel.getInstance().getSettings().getLanguage() + "-srcids";
        if ("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountry() + "-" + SettingsModel.getInstance().getSettings().getLanguage() + "-srcids";
        }
        return key;
    }

    public List<PelnetoSource> getDataFromServer(int page) {
        Log.d("PelnetoTopicsTest ", "From Server");
        Settings settings = SettingsModel.getInstance().getSettings();
        List<PelnetoSource> pelnetoSources;
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(URLPatterns.SCHEMA).authority(URLPatterns.HOSTNAME)
                    .appendPath("api")
                    .appendPath("recommendedsources")
                    .appendQueryParameter("geo", settings.getCountry())
                    .appendQueryParameter("langEdition", settings.getLanguage())
                    .appendQueryParameter("page", Integer.toString(page));

            String url = builder.build().toString();

            PelnetoRequest pelnetoRequest = new PelnetoRequest();
            pelnetoRequest.setUrl(url);
            pelnetoRequest.setMethodtype("GET");

            PelnetoResponse response = DataManager.getInstance().submitRequest(pelnetoRequest);
            if (response != null && response.getResponseCode() == 200) {
                String json = response.getBody();

                if (json == null) {
                    Log.d("TestPelnetoSources ", "json null");
                    return new ArrayList<>();
                }

                JSONObject responceJson = new JSONObject(json);
                if (!responceJson.has("data")) {
                    Log.d("TestPelnetoSources ", "No data");
                    return new ArrayList<>();
                }

                // An unchanged checksum means the cached sources are still current
                if (responceJson.has("checksum")) {
                    String newchecksum = responceJson.getString("checksum");
                    // The new checksum is stored and the body parsed unless both values are
                    // non-empty and equal; a response without a checksum field is always parsed.
                    if (checkSum == null || checkSum.isEmpty() || newchecksum == null || newchecksum.isEmpty() || !newchecksum.equals(checkSum)) {
                        checkSum = newchecksum;
                    } else {
                        // Equal checksums return sources for the ids already in memory, which are
                        // empty if none were loaded on this instance.
                        pelnetoSources = PelnetoSourceModel.getInstance().getPelnetoSources(sourceIds);
                        return pelnetoSources;
                    }
                }


                // A missing "data.topics" path or malformed JSON throws into the catch below,
                // which returns an empty list.
                JSONArray jsonArray = responceJson.getJSONObject("data").getJSONArray("topics");
                List<PelnetoTopic> pelnetoTopics = PelnetoTopicConverter.getFromJsonArray(jsonArray);
                pelnetoSources = PelnetoSourceConverter.getPelnetoSources(pelnetoTopics);
                // The ids must be replaced before save(this), because toMap writes the
                // current ids into the stored document.
                sourceIds = getSourceIds(pelnetoSources);
                // Restarts the one-hour expiry window for every SourceModel, since the field is
                // static.
                lastUpdatedTimestamp = System.currentTimeMillis();
                CouchBaseManager.getInstance().save(this, true);
                CouchBaseManager.getInstance().saveList(pelnetoSources);

            } else {
                Log.d("TestPelnetoSources ", "responce code ");
                // A null response or any status other than 200 yields an empty list and leaves
                // ids, timestamp and checksum as they were.
                pelnetoSources = new ArrayList<>();
            }
        } catch (Exception e) {
            // Any exception from the request, parsing or saving ends in an empty list.
            e.printStackTrace();
            pelnetoSources = new ArrayList<>();
        }

        return pelnetoSources;
    }

    /**
     * Maps each source to its id, keeping order and duplicates.
     */
    private List<String> getSourceIds(List<PelnetoSource> pelnetoSources) {

        List<String> sourceIds = new ArrayList<String>();
        for (PelnetoSource pelnetoSource : pelnetoSources) {
            sourceIds.add(pelnetoSource.getSourceId());
        }
        return sourceIds;
    }

    /**
     * Reads only in-memory ids; unlike getSources it never touches the store or the network.
     */
    public List<PelnetoSource> getAllSources() {
        List<PelnetoSource> pelnetoSources;
        if (sourceIds != null && !sourceIds.isEmpty()) {
            pelnetoSources = PelnetoSourceModel.getInstance().getPelnetoSources(sourceIds);
        } else {
            pelnetoSources = new ArrayList<>();
        }
        return pelnetoSources;
    }

    /**
     * page matters only when both memory and store have no ids and a server fetch is made.
     */
    public List<PelnetoSource> getSources(int page) {

        List<PelnetoSource> pelnetoSources;
        if (sourceIds != null && !sourceIds.isEmpty()) {
            pelnetoSources = PelnetoSourceModel.getInstance().getPelnetoSources(sourceIds);
        } else {
            getFromCache();
            // getFromCache sets sourceIds to null when the stored document lacks the list, and
            // this check treats that as empty.
            if (sourceIds == null || sourceIds.isEmpty()) {
                pelnetoSources = getDataFromServer(page);
            } else {
                pelnetoSources = PelnetoSourceModel.getInstance().getPelnetoSources(sourceIds);
            }

        }
        return pelnetoSources;
    }

    private void getFromCache() {
        // getKey follows the current settings, so a change of language or country reads a
        // different document.
        String key = getKey();
        Map<String, Object> documentMap = cbm.get(key);
        if (documentMap == null) {
            sourceIds = new ArrayList<String>();
        } else {
            // The id list sits under the same key as the document itself, as written by toMap.
            List<String> sourceIdsList = (List<String>) documentMap.get(getKey());

            if (documentMap.containsKey(getLastUpdatedTimeStampKey())) {
                // The timestamp is stored as a long by toMap, which this cast relies
                // on.
                lastUpdatedTimestamp = (long) documentMap.get(getLastUpdatedTimeStampKey());
            }

            if (documentMap.containsKey(getCheckSumKey())) {
                checkSum = (String) documentMap.get(getCheckSumKey());
            }

            sourceIds = sourceIdsList;
        }
    }

    public boolean isSourcesExpired() {
        long currentTime = System.currentTimeMillis();
        long diffOfTime = (currentTime - getLastUpdatedTimestamp());
        Log.d("RELOADING TILES", " in onstart of source tiles" + currentTime + "  " + getLastUpdatedTimestamp());
        // E.g. a last update at 1,000,000 ms and now at 4,600,000 ms differ by 3,600,000, which
        // counts as expired because the test is >=.
        if (diffOfTime >= SOURCE_EXPIRATION_TIME) {
            return true;
        } else {
            return false;
        }
    }

    public long getLastUpdatedTimestamp() {

        return lastUpdatedTimestamp;
    }

    public void refreshSources() {
        Log.d("RELOADING TILES", " in Source tiles getting from server");
        // Always fetches page 0 and discards the result; the effect is whatever getDataFromServer
        // updates in memory and in the store.
        getDataFromServer(0);
        Log.d("RELOADING TILES", " in Source tiles getting from server is done");
    }
}
