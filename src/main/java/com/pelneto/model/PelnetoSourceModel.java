/*
 * Resolves source ids to sources with the same cache-first pattern as the post model. Ids missing
 * from the CouchBase store are fetched in one GET to /api/source, and the results are passed to
 * the store for saving. The server reply is read as a list of topics and then turned into sources
 * by PelnetoSourceConverter. A null id list gives null, while an empty one gives an empty list
 * without any request.
 */
package com.pelneto.model;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.Application;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoSourceConverter;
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

public class PelnetoSourceModel {

    /**
     * Shared instance, created lazily by getInstance.
     */
    static PelnetoSourceModel pelnetoSourceModel = null;

    public static PelnetoSourceModel getInstance(){
        if(pelnetoSourceModel == null){
            pelnetoSourceModel = new PelnetoSourceModel();
        }
        return pelnetoSourceModel;
    }

    /**
     * Returns null when the lookup finds nothing; otherwise it returns the first source in the
     * result.
     */
    public PelnetoSource getPelnetoSource(String sourceId){
        PelnetoSource pelnetoSource = null;
        List<String> sourceIds = new ArrayList<>();
        sourceIds.add(sourceId);
        List<PelnetoSource> pelnetoSources = getPelnetoSources(sourceIds);
        if(pelnetoSources != null && !pelnetoSources.isEmpty()){
            pelnetoSource = pelnetoSources.get(0);
        }
        return pelnetoSource;
    }


    public List<PelnetoSource> getPelnetoSources(List<String> sourceIds){
        List<PelnetoSource> finalPelnetoSources = null;
        if(sourceIds != null) {
            List<String> cachePendingSourceIds = new ArrayList<>();
            LinkedHashMap<String, PelnetoSource> pelnetoSourceLinkedHashMap = new LinkedHashMap<>();

            // Each id takes a map slot in input order, null on a miss, so server results can fill
            // the slot without changing the order; duplicate ids share one slot.
            for (String sourceId : sourceIds) {
                PelnetoSource pelnetoSource = getDataFromCache(sourceId);
                if (pelnetoSource != null) {
                    pelnetoSourceLinkedHashMap.put(sourceId, pelnetoSource);
                } else {
                    pelnetoSourceLinkedHashMap.put(sourceId, null);
                    cachePendingSourceIds.add(sourceId);
                }
            }

            if (!cachePendingSourceIds.isEmpty()) {
                List<PelnetoSource> pelnetoSources = getDataFromServer(cachePendingSourceIds);
                if (pelnetoSources != null) {
                    for (PelnetoSource pelnetoSource : pelnetoSources) {
                        // Keyed by getSourceId so a returned source replaces its placeholder; a
                        // source whose id matches no request is appended after the others.
                        pelnetoSourceLinkedHashMap.put(pelnetoSource.getSourceId(), pelnetoSource);
                    }
                }
            }
            finalPelnetoSources = new ArrayList<>(pelnetoSourceLinkedHashMap.values());
            // Slots the server left unfilled are still null when the list is passed to clearNulls
            // here.
            ListUtils.clearNulls(finalPelnetoSources);
        }
        else{
            finalPelnetoSources = null;
        }
        return finalPelnetoSources;

    }


    /**
     * Builds a source holding only the id so getKey gives the store key; a null result counts as a
     * miss.
     */
    public PelnetoSource getDataFromCache(String sourceId){
        PelnetoSource pelnetoSource = new PelnetoSource();
        pelnetoSource.setSourceId(sourceId);
        Map<String, Object> post = CouchBaseManager.getInstance().get(pelnetoSource.getKey());
        return PelnetoSourceConverter.getFromMap(post);
    }

    public List<PelnetoSource> getDataFromServer(List<String> sourceIds){
        List<PelnetoSource> pelnetoSources = null;
        try {
            String HOST = Application.getPreferences().getSharedPreference(Properties.HOSTNAME);
            String SCHEMA = Application.getPreferences().getSharedPreference(Properties.SCHEMA);

            Uri.Builder builder = new Uri.Builder();
            // Language and country from the current settings go first, then one sourceId parameter
            // per id, so ids [x, y] add sourceId=x&sourceId=y.
            builder.scheme(SCHEMA)
            .authority(HOST)
            .appendPath("api")
            .appendPath("source")
            .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
            .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry());

            Iterator i = sourceIds.iterator();
            while(i.hasNext()) {
                builder.appendQueryParameter("sourceId", (String) i.next());
            }

            String url = builder.build().toString();

            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            // Unlike PelnetoPostModel, there is no null check on response; a null response throws,
            // and the catch turns it into a null return.
            if(response.getResponseCode() == 200){
                JSONObject json = new JSONObject(response.getBody());
                // Sources arrive under data.topics, so the array is parsed with the topic
                // converter first and then mapped to sources before being saved.
                JSONArray jsonSources = json.getJSONObject("data").getJSONArray("topics");
                List<PelnetoTopic> pelnetoTopics = PelnetoTopicConverter.getFromJsonArray(jsonSources);
                pelnetoSources = PelnetoSourceConverter.getPelnetoSources(pelnetoTopics);
                CouchBaseManager.getInstance().saveListAsync(pelnetoSources);
            }
            else{
                pelnetoSources = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            pelnetoSources = null;
        }
        return pelnetoSources;
    }
}
