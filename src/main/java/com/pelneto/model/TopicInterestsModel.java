/*
 * Keeps the list of topic ids a user follows, one model per language, and keeps it in step with
 * the local CouchBase store, the server and the listeners of InterestsModel. Reads go through the
 * cached ids: getFromCache loads them, PelnetoTopicModel resolves them to topic objects, and
 * updateFollow marks each result as followed. getFromNetwork replaces the ids from the myinterests
 * endpoint unless the response checksum is unchanged. follow and unfollow edit both the ordered
 * list and the lookup set, persist them, start a FollowUpdater and notify listeners.
 * isTopicsExpired compares the last update time against a one-hour window.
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
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.data.converters.PelnetoTopicConverter;
import com.pelneto.downloader.FollowUpdater;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;
import com.pelneto.utils.Properties;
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

public class TopicInterestsModel extends InterestsModel implements Couchable {
    /**
     * Shared across all instances and keyed by language, so each language edition reuses one model
     * and its followed ids.
     */
    static Map<String, TopicInterestsModel> modelMap = new HashMap<>();
    TopicInterestsModel interestsModel;

    /**
     * Ordered followed ids, newest first after followTopic; this list is what toMap persists.
     */
    List<String> topicIds = new ArrayList<>();

    /**
     * Mirrors topicIds for constant-time checks in isTopicFollowed; a duplicate id can appear
     * twice in the list but only once here.
     */
    LinkedHashSet<String> topicIdsSet = new LinkedHashSet<String>();

    /**
     * Defaults to the device id; the constructor replaces it only with a non-empty argument.
     */
    String userId = Utils.getDeviceId(Application.getContext());

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private long TOPICS_EXPIRATION_TIME =
            60 * 60 * 1000;

    /**
     * Zero until a cache read or a network refresh sets it, so a new model counts as expired at
     * once.
     */
    private long lastUpdatedTimestamp = 0L;
    private CouchBaseManager cbm = CouchBaseManager.getInstance();
    String language;
    /**
     * Static, so the last server checksum is shared by every language's model.
     */
    private static String checkSum = "";

    private TopicInterestsModel(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
    }

    /**
     * The new instance is used only to call getInterestsModel, which returns the per-language
     * model from modelMap, creating and registering it on first use.
     */
    public static TopicInterestsModel getInstance(String userId, String language) {
        TopicInterestsModel interestsModel = new TopicInterestsModel(userId);
        return interestsModel.getInterestsModel(userId, language);
    }

    /**
     * The lists reset in both branches belong to the receiving object, not to the model returned;
     * only a newly created model gets its language set.
     */
    public TopicInterestsModel getInterestsModel(String userId, String language) {
        if (modelMap.containsKey(language)) {
            interestsModel = modelMap.get(language);
            topicIdsSet = new LinkedHashSet<>();
            topicIds = new ArrayList<String>();
        } else {
            interestsModel = new TopicInterestsModel(userId);
            topicIdsSet = new LinkedHashSet<>();
            topicIds = new ArrayList<String>();
            interestsModel.setLanguage(language);
            modelMap.put(language, interestsModel);
        }
        return interestsModel;
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Stores the id list under the document key itself, with the checksum and the current time;
     * every save therefore marks the ids as freshly updated.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(getKey(), topicIds);
        map.put(getLastUpdatedTimeStampKey(), System.currentTimeMillis());
        map.put(getCheckSumKey(), checkSum);
        return map;
    }

    public String getLastUpdatedTimeStampKey() {
        String lastUpdatedTimeStampKey = "luts-tpcint-ids";
        return lastUpdatedTimeStampKey;
    }

    public String getCheckSumKey() {
        String chkSumKey = "chk-tpcint-ids";
        return chkSumKey;
    }

    /**
     * Built from the current settings language, not the language field, plus the user id; for
     * example, language "en" and user "u1" give "en-tpci-u1". With no user id the key is null.
     */
    @Override
    public String getKey() {
        String key = null;
        if (TextUtils.isEmpty(userId)) {
            key = null;
        } else {
            key = SettingsModel.getInstance().getSettings().getLanguage() + "-tpci-" + userId;
        }

        return key;
    }


    /**
     * An empty user id gives an empty list. An empty id list triggers a cache load first; either
     * way the ids are resolved through PelnetoTopicModel and marked as followed.
     */
    public List<PelnetoTopic> getInterestsFromCache() {
        List<PelnetoTopic> topics = new ArrayList<>();
        if (TextUtils.isEmpty(userId)) {
            topics = new ArrayList<>();
        } else {
            if (topicIds == null || topicIds.isEmpty()) {
                // if null --> get from cache
                getFromCache();
                topics = PelnetoTopicModel.getInstance().getPelnetoTopics(topicIds);

                topics = updateFollow(topics);
            } else {
                // else - get from Topicmodel by list
                topics = PelnetoTopicModel.getInstance().getPelnetoTopics(topicIds);

                topics = updateFollow(topics);

            }
        }
        return topics;
    }

    /**
     * Changes the given topic objects in place, since every id in topicIds is a followed one, and
     * returns them in a new list in the same order.
     */
    public List<PelnetoTopic> updateFollow(List<PelnetoTopic> pelnetoTopics) {
        List<PelnetoTopic> finalPelnetoTopics = new ArrayList<>();
        for (PelnetoTopic pelnetoTopic : pelnetoTopics) {
            pelnetoTopic.isFollowed(true);
            finalPelnetoTopics.add(pelnetoTopic);
        }
        return finalPelnetoTopics;
    }


    /**
     * A missing document resets both collections to empty; otherwise the list, timestamp and
     * checksum are read back using the keys that toMap wrote.
     */
    private void getFromCache() {
        String key = getKey();
        Map<String, Object> documentMap = cbm.get(key);
        if (documentMap == null) {
            topicIds = new ArrayList<String>();
            topicIdsSet = new LinkedHashSet<>();
        } else {

            // The ids sit under the same key as the document, as toMap stores them.
            List<String> topicIdsList = (List<String>) documentMap.get(getKey());
            if (documentMap.containsKey(getLastUpdatedTimeStampKey())) {
                lastUpdatedTimestamp = (Long) documentMap.get(getLastUpdatedTimeStampKey());
            }
            if (documentMap.containsKey(getCheckSumKey())) {
                checkSum = (String) documentMap.get(getCheckSumKey());
            }

            topicIds = topicIdsList;
            topicIdsSet = new LinkedHashSet(topicIdsList);
        }

    }

    /**
     * The request runs on a single-thread pool and is waited on for at most 10 seconds. On timeout
     * or any error the empty list is returned, but listeners are still notified. The pool is shut
     * down once the request has been submitted.
     */
    private List<PelnetoTopic> getFromNetwork() {
        List<PelnetoTopic> interests = new ArrayList<>();

        try {

            // A single worker runs the request so the wait below can be capped at 10 seconds.
            ExecutorService service = Executors.newFixedThreadPool(1);
            Future<PelnetoResponse> future = service.submit(new Callable<PelnetoResponse>() {
                @Override
                public PelnetoResponse call() {
                    PelnetoRequest request;
                    PelnetoResponse response = null;
                    try {
                        request = new PelnetoRequest();
                        request.setUrl(getUrl(1));
                        request.setMethodtype("GET");
                        response = DataManager.getInstance().submitRequest(request);

                    } catch (Exception e) {
                    }
                    return response;
                }
            });
            // shutdown lets the already submitted request finish while the pool takes no new
            // tasks, so its thread can end afterwards.
            service.shutdown();

            PelnetoResponse response = future.get(10, TimeUnit.SECONDS);
            // request -> json
            if (response == null || response.getResponseCode() != 200) {
                Log.d("TestPelnetoTopics ", "responce code ");
                return new ArrayList<>();
            } else {
                String json = response.getBody();
                if (json == null) {
                    Log.d("TestPelnetoTopics ", "json null");
                    return new ArrayList<>();
                } else {
                    JSONObject responceJson = new JSONObject(json);
                    if (!responceJson.has("data")) {
                        Log.d("TestPelnetoPosts ", "No data");
                        return new ArrayList<>();
                    } else {
                        // process
                        if (responceJson.has("checksum")) {
                            String newchecksum = responceJson.getString("checksum");
                            if (checkSum != null && !checkSum.isEmpty() && newchecksum != null && !newchecksum.isEmpty() && newchecksum.equals(checkSum)) {
                                // unchanged checksum: return the topics already known
                                return PelnetoTopicModel.getInstance().getPelnetoTopics(topicIds);
                            } else {
                                // A changed or first-seen checksum is kept in the shared static
                                // field and persisted by the save below.
                                checkSum = newchecksum;
                            }
                        }

                        JSONObject data = responceJson.getJSONObject("data");
                        JSONArray jtopics = data.getJSONArray("topics");
                        interests = PelnetoTopicConverter.getFromJsonArray(jtopics);
                        // The list and the set are rebuilt together from the parsed topics so that
                        // isTopicFollowed agrees with the stored ids.
                        topicIds = getTopicIds(interests);
                        topicIdsSet = new LinkedHashSet<>(topicIds);
                        lastUpdatedTimestamp = System.currentTimeMillis();

                        // Both the id document and the full topic objects are saved, so later
                        // reads from the cache can resolve the ids through PelnetoTopicModel.
                        CouchBaseManager.getInstance().save(this, true);
                        CouchBaseManager.getInstance().saveList(interests);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("TestPelnetoPosts ", "final");
        notifyListeners();
        return interests;
    }

    /**
     * Keeps the topics' order; a null list gives an empty one.
     */
    private List<String> getTopicIds(List<PelnetoTopic> topics) {
        List<String> topicIds;
        if (topics == null) {
            topicIds = new ArrayList<>();
        } else {
            topicIds = new ArrayList<>();
            for (PelnetoTopic topic : topics) {
                topicIds.add(topic.getTopicId());
            }
        }
        return topicIds;
    }

    /**
     * Answers from the set only, so it reflects what the last cache read, network refresh or
     * follow/unfollow left in memory.
     */
    public boolean isTopicFollowed(String topicId) {
        return topicIdsSet.contains(topicId);
    }

    /**
     * The page argument is not added to the query; only language and country are sent.
     */
    private String getUrl(int page) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("myinterests")
                .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
                .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry());

        String url = builder.build().toString();
        return url;
    }

    /**
     * Shows a toast, marks the topic followed, puts its id at the front of the list, persists the
     * ids and the topic, then tells the server through FollowUpdater and notifies listeners.
     */
    public void followTopic(PelnetoTopic pelnetoTopic) {
        ToastUtils.showToast(Application.getContext().getString(R.string.follow_topic_toast, pelnetoTopic.getTopicName()));

        pelnetoTopic.isFollowed(true);

        topicIds.add(0, pelnetoTopic.getTopicId());
        topicIdsSet.add(pelnetoTopic.getTopicId());
        CouchBaseManager.getInstance().save(this, true);
        CouchBaseManager.getInstance().save(pelnetoTopic);

        // common updater for followed and unfollowed
        language = pelnetoTopic.getLang();
        if (TextUtils.isEmpty(language)) {
            language = SettingsModel.getInstance().getSettings().getLanguage();
        }
        // The language field takes the topic's language, falling back to the settings language
        // when the topic has none.
        FollowUpdater followUpdater = new FollowUpdater("follow", pelnetoTopic.getTopicId(), language);
        followUpdater.execute();
        // notify to change
        notifyListeners();
    }


    /**
     * Mirrors followTopic: marks the topic unfollowed, drops its id and persists the change before
     * the FollowUpdater and the listener notification.
     */
    public void unFollowTopic(PelnetoTopic pelnetoTopic) {
        ToastUtils.showToast(Application.getContext().getString(R.string.unfollow_topic_toast, pelnetoTopic.getTopicName()));

        pelnetoTopic.isFollowed(false);

        // List.remove(Object) drops only the first match, while the set removal is complete.
        topicIds.remove(pelnetoTopic.getTopicId());
        topicIdsSet.remove(pelnetoTopic.getTopicId());
        // to update all the topic ids
        if (topicIds.size() > 0) {
            CouchBaseManager.getInstance().save(this, true);
        } else {
            CouchBaseManager.getInstance().delete(this);
        }

        CouchBaseManager.getInstance().save(pelnetoTopic);

        // common updater for followed and unfollowed
        language = pelnetoTopic.getLang();
        if (TextUtils.isEmpty(language)) {
            language = SettingsModel.getInstance().getSettings().getLanguage();
        }
        FollowUpdater followUpdater = new FollowUpdater("unfollow", pelnetoTopic.getTopicId(), language);
        followUpdater.execute();

        // notify to change
        notifyListeners();
    }

    /**
     * A blocking network refresh; it can wait up to 10 seconds for the request.
     */
    public void refreshTopics() {
        Log.d("RELOADING TILES", " in topic interests tiles getting from server");
        getFromNetwork();
        Log.d("RELOADING TILES", " in topic interests tiles getting from server is done");
    }

    /**
     * Uses the city setting as a topic id and returns the topic only for the "en" edition when
     * PelnetoTopicModel knows it, saving it locally; otherwise it returns null.
     */
    public PelnetoTopic getCityStateTopic() {
        PelnetoTopic topic = null;
        Settings settings = SettingsModel.getInstance().getSettings();
        String topicId = settings.getCity();
        // City and world-news topics are offered only for the "en" edition, and only when
        // PelnetoTopicModel knows the id.
        if (!TextUtils.isEmpty(topicId) && "en".equals(settings.getLanguage())) {
            topic = PelnetoTopicModel.getInstance().getPelnetoTopic(topicId);
            if (topic != null) {
                CouchBaseManager.getInstance().save(topic);
            } else {
                topic = null;
            }
        }
        return topic;
    }

    /**
     * Same rules as getCityStateTopic for the fixed id "WORLDNEWS": "en" edition only, saved when
     * found, null otherwise.
     */
    public PelnetoTopic getWorldNewsTopic() {
        PelnetoTopic topic = null;
        Settings settings = SettingsModel.getInstance().getSettings();
        String topicId = "WORLDNEWS";
        if ("en".equals(settings.getLanguage())) {
            topic = PelnetoTopicModel.getInstance().getPelnetoTopic(topicId);

            if (topic != null) {
                CouchBaseManager.getInstance().save(topic);
            } else {
                topic = null;
            }
        }
        return topic;
    }


    /**
     * Builds a local entry that is not fetched or persisted, with every follow and type flag false
     * so it cannot be followed, and with the same icon for both image URLs.
     */
    public PelnetoTopic getSavedStoriesTopic() {
        PelnetoTopic topic = new PelnetoTopic();

        topic.setTopicId("saved_stories");
        topic.setTopicName(Application.getContext().getString(R.string.saved_stories));
        topic.isCategory(false);
        topic.setCanBeFollowed(false);
        topic.isTopic(false);
        topic.isFollowed(false);
        topic.setIsSource(false);
        topic.setImageUrl(Properties.getHostUrl() + "/assets/images/grid-save-icon-220x220.png");
        topic.setSimgUrl(Properties.getHostUrl() + "/assets/images/grid-save-icon-220x220.png");

        return topic;
    }

    /**
     * Expired once at least one hour has passed. For example, lastUpdatedTimestamp 1,000,000 and
     * current time 4,600,000 give a difference of 3,600,000, which returns true; a timestamp of 0
     * is always expired.
     */
    public boolean isTopicsExpired() {
        long curTime = System.currentTimeMillis();
        long diffOfTime = curTime - getLastUpdatedTimestamp();
        Log.d("RELOADING TILES", " in onstart of topic interests tiles" + curTime + "  " + getLastUpdatedTimestamp());
        if (diffOfTime >= TOPICS_EXPIRATION_TIME) {
            return true;
        } else {
            return false;
        }
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }
}
