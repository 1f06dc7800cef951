/*
 * Resolves topic ids to topics, reading the CouchBase store first and fetching only the misses in
 * one GET to /api/topic, whose results are passed to the store for saving. getPelnetoTopic wraps
 * getPelnetoTopics for a single id, and that method merges cache hits and server results in input
 * order. A null id list yields null and an empty one yields an empty list with no request. Server
 * errors make getDataFromServer return null and leave those ids out of the result.
 */
package com.pelneto.model;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.Application;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.ListUtils;
import com.pelneto.utils.Properties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PelnetoTopicModel {

    /**
     * Shared instance, created lazily by getInstance.
     */
    static PelnetoTopicModel pelnetoTopicModel = null;

    public static PelnetoTopicModel getInstance(){
        if(pelnetoTopicModel == null){
            pelnetoTopicModel = new PelnetoTopicModel();
        }
        return pelnetoTopicModel;
    }

    /**
     * Null when the topic is neither stored nor returned by the server.
     */
    public PelnetoTopic getPelnetoTopic(String topicId){
        PelnetoTopic pelnetoTopic = null;
        List<String> topicIds = new ArrayList<>();
        topicIds.add(topicId);
        List<PelnetoTopic> pelnetoTopics = getPelnetoTopics(topicIds);
        if(pelnetoTopics != null && !pelnetoTopics.isEmpty()){
            pelnetoTopic = pelnetoTopics.get(0);
        }
        return pelnetoTopic;
    }


    public List<PelnetoTopic> getPelnetoTopics(List<String> topicIds){
        List<PelnetoTopic> finalPelnetoTopics = null;
        if(topicIds != null) {
            List<String> cachePendingTopicIds = new ArrayList<>();
            LinkedHashMap<String, PelnetoTopic> pelnetoTopicLinkedHashMap = new LinkedHashMap<>();

            // Input order is fixed here with a hit or a null placeholder per id, so a later server
            // topic with the same id replaces the placeholder in place.
            for (String topicId : topicIds) {
                PelnetoTopic pelnetoTopic = getDataFromCache(topicId);
                if (pelnetoTopic != null) {
                    pelnetoTopicLinkedHashMap.put(topicId, pelnetoTopic);
                } else {
                    pelnetoTopicLinkedHashMap.put(topicId, null);
                    cachePendingTopicIds.add(topicId);
                }
            }

            if (!cachePendingTopicIds.isEmpty()) {
                List<PelnetoTopic> pelnetoTopics = getDataFromServer(cachePendingTopicIds);
                if (pelnetoTopics != null) {
                    for (PelnetoTopic pelnetoTopic : pelnetoTopics) {
                        // Keyed by getTopicId; a topic whose id was not requested is appended at
                        // the end.
                        pelnetoTopicLinkedHashMap.put(pelnetoTopic.getTopicId(), pelnetoTopic);
                    }
                }
            }
            finalPelnetoTopics = new ArrayList<>(pelnetoTopicLinkedHashMap.values());
            // Ids the server did not return still map to null and are passed to clearNulls here.
            ListUtils.clearNulls(finalPelnetoTopics);
        }
        else{
            finalPelnetoTopics = null;
        }
        return finalPelnetoTopics;

    }


    /**
     * The temporary topic only supplies the store key via getKey; a null result is treated as a
     * miss.
     */
    public PelnetoTopic getDataFromCache(String topicId){
        PelnetoTopic pelnetoTopic = new PelnetoTopic();
        pelnetoTopic.setTopicId(topicId);
        Map<String, Object> post = CouchBaseManager.getInstance().get(pelnetoTopic.getKey());
        return PelnetoTopicConverter.getFromMap(post);
    }

    public List<PelnetoTopic> getDataFromServer(List<String> topicIds){
        List<PelnetoTopic> pelnetoTopics = null;
        try {
            String HOST = Application.getPreferences().getSharedPreference(Properties.HOSTNAME);
            String SCHEMA = Application.getPreferences().getSharedPreference(Properties.SCHEMA);

            Uri.Builder builder = new Uri.Builder();
            builder.scheme(SCHEMA)
            .authority(HOST)
            .appendPath("api")
            .appendPath("topic")
            .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
            .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry());

            // Each id becomes its own topicId parameter after langEdition and geo, so ids [x, y]
            // give topicId=x&topicId=y.
            Iterator i = topicIds.iterator();
            while(i.hasNext()) {
                builder.appendQueryParameter("topicId", (String) i.next());
            }

            String url = builder.build().toString();

            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            // A null reply is not checked before this call. The resulting NullPointerException is
            // caught below and turned into a null return, as are a non-200 code and a JSON error.
            if(response.getResponseCode() == 200){
                JSONObject json = new JSONObject(response.getBody());
                JSONArray jsonTopics = json.getJSONObject("data").getJSONArray("topics");
                pelnetoTopics = PelnetoTopicConverter.getFromJsonArray(jsonTopics);
                CouchBaseManager.getInstance().saveListAsync(pelnetoTopics);
            }
            else{
                pelnetoTopics = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            pelnetoTopics = null;
        }
        return pelnetoTopics;
    }
}
