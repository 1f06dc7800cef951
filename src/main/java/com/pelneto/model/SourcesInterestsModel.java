/*
 * Tracks which sources a user follows, one model per language, keeping the followed ids both as an
 * ordered list and as a set for membership checks. getInterestsFromCache serves ids from memory or
 * the Couchbase store and marks every returned source as followed. refreshSources fetches the
 * mysources endpoint on a worker thread with a ten-second limit, replaces the ids and saves them.
 * followSource and unFollowSources change list and set together, persist the model and the source,
 * start a SourcesFollowUpdater and call notifyListeners. Timestamp and checksum are static and
 * shared by every instance.
 */
package com.pelneto.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoSourceConverter;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.downloader.SourcesFollowUpdater;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourcesInterestsModel extends InterestsModel implements Couchable {

    /**
     * Set on the instance used for the lookup, pointing at the cached model returned to the
     * caller.
     */
    SourcesInterestsModel interestsModel;
    /**
     * Keyed by language alone, not by user, so a model created for one userId is returned later to
     * any other userId asking for the same language.
     */
    static Map<String, SourcesInterestsModel> modelMap = new HashMap<>();
    /**
     * Newest first, because followSource inserts at index 0.
     */
    List<String> sourcesIds = new ArrayList<>();
    /**
     * Mirrors sourcesIds for isTopicFollowed; every method here that replaces or changes the list
     * updates the set as well.
     */
    LinkedHashSet<String> sourcesIdsSet = new LinkedHashSet<>();
    /**
     * Defaults to the device id; the constructor replaces it only with a non-empty argument.
     */
    String userId = Utils.getDeviceId(Application.getContext());
    /**
     * Static, so one fetch or cache load moves the expiry window of every instance.
     */
    private static long lastUpdatedTimestamp = 0;
    private static String checkSum = "";
    private CouchBaseManager cbm = CouchBaseManager.getInstance();
    private long SOURCE_EXPIRATION_TIME = 1000 * 60 * 60;
    String language;

    private SourcesInterestsModel(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
    }

    /**
     * The constructed instance only performs the lookup; the returned model comes from the map.
     */
    public static SourcesInterestsModel getInstance(String userId, String language) {
        SourcesInterestsModel interestsModel = new SourcesInterestsModel(userId);

        interestsModel = interestsModel.getSourcesInterestsModel(userId, language);
        return interestsModel;
    }

    public SourcesInterestsModel getSourcesInterestsModel(final String userId, String language) {
        if (modelMap.containsKey(language)) {
            this.interestsModel = modelMap.get(language);
            // Resets the lookup instance's collections, not those of the returned cached model.
            sourcesIdsSet = new LinkedHashSet<>();
            sourcesIds = new ArrayList<>();
            return this.interestsModel;
        } else {
            this.interestsModel = new SourcesInterestsModel(userId);
            sourcesIdsSet = new LinkedHashSet<>();
            sourcesIds = new ArrayList<>();
            this.interestsModel.setLanguage(language);
            modelMap.put(language, this.interestsModel);
            return this.interestsModel;
        }
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public Map<String, Object> toMap() {
        // Always builds a map, so a save with no ids stores an empty list; unFollowSources deletes
        // the document instead in that case.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(getKey(), sourcesIds);
        map.put(getLastUpdatedTimeStampKey(), System.currentTimeMillis());
        map.put(getCheckSumKey(), checkSum);

        return map;
    }

    public String getLastUpdatedTimeStampKey() {
        return "luts-srcint-ids";
    }

    public String getCheckSumKey() {
        return "chk-srcint-ids";
    }

    @Override
    public String getKey() {
        // Null when there is no user id; e.g. settings language "fr" and user id "abc" give
        // "fr-srci-abc". The prefix follows current settings, not this model's language field.
        return TextUtils.isEmpty(userId) ? null : SettingsModel.getInstance().getSettings().getLanguage() + "-srci-" + userId;
    }

    public List<PelnetoSource> getInterestsFromCache() {
        List<PelnetoSource> pelnetoInterests;
        // Without a user there is no store key, so nothing is looked up.
        if (TextUtils.isEmpty(userId)) {
            pelnetoInterests = new ArrayList<>();
        } else if (sourcesIds != null && !sourcesIds.isEmpty()) {
            pelnetoInterests = updateFollow(PelnetoSourceModel.getInstance().getPelnetoSources(sourcesIds));
        } else {
            // Only memory and store are consulted here; the network is reached only through
            // refreshSources.
            getFromCache();
            pelnetoInterests = updateFollow(PelnetoSourceModel.getInstance().getPelnetoSources(sourcesIds));

        }

        return pelnetoInterests;
    }

    public List<PelnetoSource> updateFollow(List<PelnetoSource> pelnetoSources) {
        List<PelnetoSource> finalPelnetoSources = new ArrayList<>();
        for (PelnetoSource pelnetoSource : pelnetoSources) {
            // Mutates the given objects; the returned list holds the same instances in the same
            // order.
            pelnetoSource.isFollowed(true);
            finalPelnetoSources.add(pelnetoSource);
        }
        return finalPelnetoSources;
    }

    private void getFromCache() {
        String key = getKey();
        Map<String, Object> documentMap = cbm.get(key);
        if (documentMap == null) {
            sourcesIds = new ArrayList<>();
            sourcesIdsSet = new LinkedHashSet<String>();
        } else {
            // Stored under the same key as the document, as written by toMap.
            List<String> sourceIdsList = (List<String>) documentMap.get(getKey());

            if (documentMap.containsKey(getLastUpdatedTimeStampKey())) {
                lastUpdatedTimestamp = (long) documentMap.get(getLastUpdatedTimeStampKey());
                Log.d("PelnetoTopicsTest2 ", "From Server " + lastUpdatedTimestamp);
            }

            if (documentMap.containsKey(getCheckSumKey())) {
                checkSum = (String) documentMap.get(getCheckSumKey());
            }

            sourcesIds = sourceIdsList;
            // The set is rebuilt from the stored list so isTopicFollowed sees the same ids.
            sourcesIdsSet = (new LinkedHashSet<String>(sourceIdsList));
        }
    }

    private List<PelnetoSource> getFromNetwork() {
        List<PelnetoSource> pelnetoInterests = new ArrayList<>();
        try {
            // The request runs on a worker thread and is given at most 10 seconds
            ExecutorService executor = Executors.newFixedThreadPool(1);
            Future<PelnetoResponse> future = executor.submit(new Callable<PelnetoResponse>() {

                @Override
                public PelnetoResponse call() {
                    PelnetoResponse response = null;
                    try {
                        PelnetoRequest pelnetoRequest = new PelnetoRequest();
                        pelnetoRequest.setUrl(getUrl(1));
                        pelnetoRequest.setMethodtype("GET");
                        response = DataManager.getInstance().submitRequest(pelnetoRequest);
                    } catch (Exception e) {

                    }
                    // Exceptions inside the task are swallowed and give a null response, which the
                    // status check below treats as a failure.
                    return response;
                }

            });
            // shutdown still lets the submitted task run and then lets the single thread end, so
            // no idle pool is left behind.
            executor.shutdown();
            // On timeout get throws TimeoutException into the outer catch; the request is not
            // cancelled and may still complete on the worker thread.
            PelnetoResponse response = future.get(10, TimeUnit.SECONDS);

            if (response != null && response.getResponseCode() == 200) {
                String json = response.getBody();

                if (json == null) {
                    Log.d("TestPelnetoTopics ", "json null");
                    return new ArrayList<>();
                }

                JSONObject responceJson = new JSONObject(json);
                if (!responceJson.has("data")) {
                    Log.d("TestPelnetoPosts ", "No data");
                    return new ArrayList<>();
                }

                // An unchanged checksum means the cached sources are still current
                if (responceJson.has("checksum")) {
                    String newchecksum = responceJson.getString("checksum");
                    // Parses unless both checksums are non-empty and equal; a response without a
                    // checksum field is always parsed.
                    if (checkSum == null || checkSum.isEmpty() || newchecksum == null || newchecksum.isEmpty() || !newchecksum.equals(checkSum)) {
                        checkSum = newchecksum;
                    } else {
                        // Returns sources for the in-memory ids without marking them followed and
                        // without calling notifyListeners.
                        pelnetoInterests = PelnetoSourceModel.getInstance().getPelnetoSources(sourcesIds);
                        return pelnetoInterests;
                    }
                }

                JSONArray jsonArray = responceJson.getJSONObject("data").getJSONArray("topics");
                List<PelnetoTopic> pelnetoTopics = PelnetoTopicConverter.getFromJsonArray(jsonArray);
                pelnetoInterests = PelnetoSourceConverter.getPelnetoSources(pelnetoTopics);
                // List and set are replaced together before save, since toMap writes sourcesIds.
                sourcesIds = getSourcesIds(pelnetoInterests);
                sourcesIdsSet = (new LinkedHashSet<String>(sourcesIds));
                lastUpdatedTimestamp = System.currentTimeMillis();
                CouchBaseManager.getInstance().save(this, true);
                CouchBaseManager.getInstance().saveList(pelnetoInterests);
            } else {
                Log.d("TestPelnetoTopics ", "responce code ");

                // This and the other early returns skip notifyListeners; only a completed parse or
                // a caught exception reaches it.
                return new ArrayList<>();
            }
        } catch (Exception e) {
            // After an exception the method still notifies listeners and returns the list built so
            // far, which is empty unless the failure came after parsing.
            e.printStackTrace();
        }

        Log.d("TestPelnetoPosts ", "final");
        notifyListeners();
        return pelnetoInterests;
    }

    /**
     * A null input gives an empty list; otherwise ids come in source order, duplicates kept.
     */
    private List<String> getSourcesIds(List<PelnetoSource> pelnetoSources) {
        List<String> sourceIds;
        if (pelnetoSources == null) {
            sourceIds = new ArrayList<>();
        } else {
            sourceIds = new ArrayList<>();
            for (PelnetoSource source : pelnetoSources) {
                sourceIds.add(source.getSourceId());
            }
        }

        return sourceIds;
    }

    public boolean isTopicFollowed(String sourceId) {
        // Constant-time membership test on the set kept beside sourcesIds.
        return sourcesIdsSet.contains(sourceId);
    }

    private String getUrl(int page) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(URLPatterns.SCHEMA).authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("mysources")
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry());
        String url = builder.build().toString();

        return url;
    }

    public void followSource(PelnetoSource pelnetoSource) {
        ToastUtils.showToast(Application.getContext().getString(R.string.following_source, pelnetoSource.getSourceName()));

        pelnetoSource.isFollowed(true);
        // Inserted at the front so the newest follow comes first; an already followed source gets
        // a second list entry while the set keeps one.
        sourcesIds.add(0, pelnetoSource.getSourceId());
        sourcesIdsSet.add(pelnetoSource.getSourceId());
        // The model is saved before the source, and both before SourcesFollowUpdater is started.
        CouchBaseManager.getInstance().save(this, true);
        CouchBaseManager.getInstance().save(pelnetoSource);
        // Overwrites this model's language field with the source's language, or with the settings
        // language when the source has none.
        language = pelnetoSource.getLang();
        if (TextUtils.isEmpty(language)) {
            language = SettingsModel.getInstance().getSettings().getLanguage();
        }
        Log.d("FOLLOW SOURCE", pelnetoSource.getSourceId() + " :: " + language);
        SourcesFollowUpdater srcFollowUpdater = new SourcesFollowUpdater("follow", pelnetoSource.getSourceId(), language);
        srcFollowUpdater.execute();
        notifyListeners();
    }

    public void unFollowSources(PelnetoSource pelnetoSource) {
        ToastUtils.showToast(Application.getContext().getString(R.string.unfollowing_source, pelnetoSource.getSourceName()));
        pelnetoSource.isFollowed(false);
        // remove(Object) drops only the first matching entry.
        sourcesIds.remove(pelnetoSource.getSourceId());
        sourcesIdsSet.remove(pelnetoSource.getSourceId());
        // An empty list deletes the stored document rather than saving an empty one.
        if (sourcesIds.size() > 0) {
            CouchBaseManager.getInstance().save(this, true);
        } else {
            CouchBaseManager.getInstance().delete(this);
        }
        CouchBaseManager.getInstance().save(pelnetoSource);
        language = pelnetoSource.getLang();
        if (TextUtils.isEmpty(language)) {
            language = SettingsModel.getInstance().getSettings().getLanguage();
        }
        SourcesFollowUpdater srcFollowUpdater = new SourcesFollowUpdater("unfollow", pelnetoSource.getSourceId(), language);
        srcFollowUpdater.execute();
        notifyListeners();
    }

    /**
     * One hour after the timestamp last loaded from the store or set by a fetch; always true until
     * one has been loaded or fetched.
     */
    public boolean isSourcesExpired() {
        long currentTime = System.currentTimeMillis();
        // Reads the static timestamp, so a fetch or cache load on any instance resets expiry for
        // all of them.
        long diffOfTime = (currentTime - getLastUpdatedTimestamp());
        Log.d("RELOADING TILES", " in onstart of source interests tiles" + currentTime + "  " + getLastUpdatedTimestamp());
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
        Log.d("RELOADING TILES", " in source interests tiles getting from server");
        // The result is discarded; the effect is the ids, store and listener updates that
        // getFromNetwork makes on whichever path it takes.
        getFromNetwork();
        Log.d("RELOADING TILES", " in source interests tiles getting from server is done");
    }
}
