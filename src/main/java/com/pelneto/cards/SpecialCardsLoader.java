/*
 * Fetches server-driven special cards for one feed request, caches them per feed id in the
 * Couchbase store, and records and reports user actions on those cards. buildCardsUrl builds the
 * GET query from the request, the user settings and the device size. fetchCards sends that query
 * and returns the cachedCards field when the server's checksum matches it. Otherwise it parses the
 * "d" object and saves it under the feed id, and loadCachedCards reads that record back later.
 * reportCard sends a post to one of four report methods. Each stores its event as a CacheRecord
 * and sends it with ReportTask, and the canShow checks read those records back. Failures are
 * caught, so callers get empty, null or default results instead of exceptions.
 */
package com.pelneto.cards;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.CacheRecord;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.json.FeedItemJson;
import com.pelneto.feed.FeedRequest;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.tasks.ReportTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialCardsLoader {

    /**
     * Supplies the feed type, page, optional param, optional count and the feed id that names the
     * cache record.
     */
    FeedRequest query;
    /**
     * Compared by checksum in fetchCards and returned unchanged on a match; it is read but never
     * assigned here.
     */
    AdDataResponse cachedCards;
    /**
     * Feed mode whose label is sent as feedStyle. When null, the user's global
     * list style setting is sent instead.
     */
    DisplayMode feedStyleSource;

    /**
     * feedStyleSource may be null; resolveFeedStyle then uses the global list style setting.
     */
    public SpecialCardsLoader(FeedRequest query, DisplayMode feedStyleSource) {
        this.query = query;
        this.feedStyleSource = feedStyleSource;
    }

    public String buildCardsUrl(String checksum) {
        Settings settings = SettingsModel.getInstance().getSettings();
        // Adding 0.5 before the int cast rounds to the nearest dp, e.g. a width of 411.6 becomes
        // 412.1 and truncates to 412, while 411.4 gives 411.
        int w = (int) (DeviceProfile.getInstance().getWidthDp() + 0.5f);
        int h = (int) (DeviceProfile.getInstance().getHeightDp() + 0.5f);
        Uri.Builder builder = AppUtils.newCommonUriBuilder();
        builder.appendPath("api").appendPath("v2").appendPath("vsc").appendPath("get")
                .appendQueryParameter("p", query.getType())
                .appendQueryParameter("page", String.valueOf(query.getPage()))
                .appendQueryParameter("checksum", checksum)
                .appendQueryParameter("skipPosts", "true")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("dst", "GooglePlay")
                .appendQueryParameter("appv", "17.3.162460")
                .appendQueryParameter("nightMode", String.valueOf(settings.isFullScreen()))
                .appendQueryParameter("feedStyle", resolveFeedStyle())
                .appendQueryParameter(AnalyticsEvents.PM_KEY, "com.pelneto")
                .appendQueryParameter("ilmd", String.valueOf(DeviceProfile.getInstance().isTv()))
                .appendQueryParameter("ads", "1")
                .appendQueryParameter("dW", "" + w)
                .appendQueryParameter("dH", "" + h);
        // The city parameter is added only when a locale is set, so an empty locale leaves it out
        // rather than sending an empty value.
        if (!TextUtils.isEmpty(settings.getLocale())) {
            builder.appendQueryParameter("city", settings.getLocale());
        }
        // The param name depends on the feed type: "topic" sends topicId, "mzP" sends mID, and any
        // other type sends sourceId. The comparison ignores case, so "TOPIC" also maps to topicId.
        if (!TextUtils.isEmpty(query.getParam())) {
            if (query.getType().equalsIgnoreCase("topic")) {
                builder.appendQueryParameter("topicId", query.getParam());
            } else if (query.getType().equalsIgnoreCase("mzP")) {
                builder.appendQueryParameter("mID", query.getParam());
            } else {
                builder.appendQueryParameter("sourceId", query.getParam());
            }
        }
        // The request's count value is sent under the name "link", and only when it is non-empty.
        if (!TextUtils.isEmpty(query.getCount())) {
            builder.appendQueryParameter("link", query.getCount());
        }
        builder.appendQueryParameter("hAds", String.valueOf(true));
        return builder.build().toString();
    }

    /**
     * Returns the feedStyle query value: the feed mode's label, or the user's
     * global list style setting when no feed mode was supplied to this loader.
     */
    private String resolveFeedStyle() {
        if (feedStyleSource == null) {
            return String.valueOf(SettingsModel.getInstance().getSettings().getListStyle());
        }
        return feedStyleSource.getLabel();
    }

    /**
     * This method fetches card data from the cache if present.
     */
    public static AdDataResponse loadCachedCards(String feedId) {
        // A blank feed id returns null without reading the store.
        if (StringUtils.isBlank(feedId)) {
            return null;
        }
        // The payload is null because this instance is only used to derive the document key
        // "vsc-<feedId>" before fromMap fills it in.
        CachedCards cachedCards = new CachedCards(null, feedId);
        Map<String, Object> data = CouchbaseStore.getInstance().get(cachedCards.getKey());
        if (data == null) {
            return null;
        }
        // fromMap reads the payload stored under that same key along with the "upt" save time.
        cachedCards.fromMap(data);
        try {
            // A null or malformed payload throws here and is caught below, so the method returns
            // null instead of partial cards.
            JSONObject cardData = new JSONObject(cachedCards.payload);
            final AdDataResponse cards = parseCards(cardData);
            // The save time from the record is carried on the result so the caller can tell how
            // old the cached cards are.
            cards.setTimestamp(cachedCards.timestamp);
            return cards;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public AdDataResponse fetchCards() {
        // Starts from an empty response so every failure path returns a non-null object. Its
        // checksum is the value sent in the query.
        AdDataResponse cards = new AdDataResponse();
        try {
            final String url = buildCardsUrl(cards.getChecksum());
            Log.d("Special Cards", url);
            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("GET");
            HttpResponse response = RequestExecutor.getInstance().execute(params);
            // A null response or any status other than 200 falls through to return the empty
            // response.
            if (response != null && response.getStatusCode() == 200) {
                String responseStr = response.getBody();
                if (responseStr == null) {
                    Log.d("SpecialCards", "json null");
                    return cards;
                }
                JSONObject jsonObject = new JSONObject(responseStr);
                // A body without a "d" object counts as "no cards" and returns the empty response.
                if (!jsonObject.has("d")) {
                    Log.d("SpecialCards", "No data");
                    return cards;
                }
                if (jsonObject.has("checksum")) {
                    String checksum = jsonObject.getString("checksum");
                    // A match needs both checksums to be non-empty and equal. Two empty values do
                    // not match, so the response is parsed instead.
                    if (cachedCards != null && cachedCards.getChecksum() != null && !cachedCards.getChecksum().isEmpty()
                            && checksum != null && !checksum.isEmpty() && checksum.equals(cachedCards.getChecksum())) {
                        return cachedCards;
                    }
                }
                JSONObject obj = jsonObject.getJSONObject("d");
                cards = parseCards(obj);
                // Cards are cached only when the request has a non-blank feed id. Otherwise the
                // parsed cards are returned without being stored.
                if (StringUtils.isNotBlank(query.getFeedId())) {
                    // This local variable shadows the cachedCards field, so saving here leaves the
                    // field unchanged. The record is stamped with the current time.
                    CachedCards cachedCards = new CachedCards(obj.toString(), query.getFeedId());
                    CouchbaseStore.getInstance().save(cachedCards);
                }
                return cards;
            } else {
                Log.d("SpecialCards", "responce code ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cards;
    }

    /**
     * All card parsing goes through FeedItemJson.parseItem, for both fresh and cached data.
     */
    private static AdDataResponse parseCards(JSONObject obj) {
        return FeedItemJson.parseItem(obj);
    }

    /**
     * The post types are checked in a fixed order: like feedback, rating, recommendations, then
     * sharing. The first match wins. A null post, or one matching none of these, reports nothing.
     */
    public void reportCard(Post post, String track, String page, String action) {
        if (post != null) {
            if (FeedItemJson.isLikeFeedback(post)) {
                reportLta(track, page, action);
            } else if (FeedItemJson.isRating(post)) {
                reportRta(track, page, action);
            } else if (FeedItemJson.isRecommendations(post)) {
                reportRecommended(track, page, action);
            } else if (FeedItemJson.isSharing(post)) {
                reportSwf(track, page, action);
            }
        }
    }

    /**
     * Wraps one event as {"data":[event]} and stores it under the "vsclta" record that canShowLta
     * reads back. It then sends the same payload on the default pool without waiting. JSON and
     * store errors are caught and only printed.
     */
    private void reportLta(String track, String page, String action) {
        try {
            JSONArray array = new JSONArray();
            array.put(FeedItemJson.buildEventJson(page, track, "vsclta", action));
            JSONObject payload = new JSONObject();
            payload.put("data", array);
            CacheRecord cacheRecord = new CacheRecord(payload.toString(), "vsclta");
            CouchbaseStore.getInstance().save(cacheRecord);
            ReportTask feedbackTask = new ReportTask(this, payload.toString(), track);
            feedbackTask.executeOnExecutor(RequestExecutor.defaultPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as reportLta, but for the rating card, using the "vscrta" record that canShowRta
     * reads.
     */
    private void reportRta(String track, String page, String action) {
        try {
            JSONArray array = new JSONArray();
            array.put(FeedItemJson.buildEventJson(page, track, "vscrta", action));
            JSONObject payload = new JSONObject();
            payload.put("data", array);
            CacheRecord cacheRecord = new CacheRecord(payload.toString(), "vscrta");
            CouchbaseStore.getInstance().save(cacheRecord);
            ReportTask feedbackTask = new ReportTask(this, payload.toString(), track);
            feedbackTask.executeOnExecutor(RequestExecutor.defaultPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as reportLta, but for the sharing card, using the "vscswf" record that
     * shouldShowSwf reads.
     */
    private void reportSwf(String track, String page, String action) {
        try {
            JSONArray array = new JSONArray();
            array.put(FeedItemJson.buildEventJson(page, track, "vscswf", action));
            JSONObject payload = new JSONObject();
            payload.put("data", array);
            CacheRecord cacheRecord = new CacheRecord(payload.toString(), "vscswf");
            CouchbaseStore.getInstance().save(cacheRecord);
            ReportTask feedbackTask = new ReportTask(this, payload.toString(), track);
            feedbackTask.executeOnExecutor(RequestExecutor.defaultPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other report methods, this one stores and sends the bare event JSON rather than
     * the {"data":[...]} wrapper.
     */
    private void reportRecommended(String track, String page, String action) {
        try {
            JSONArray array = new JSONArray();
            JSONObject event = FeedItemJson.buildEventJson(page, track, "vscrec", action);
            array.put(event);
            JSONObject payload = new JSONObject();
            payload.put("data", array);
            CacheRecord cacheRecord = new CacheRecord(event.toString(), "vscrec");
            CouchbaseStore.getInstance().save(cacheRecord);
            ReportTask feedbackTask = new ReportTask(this, event.toString(), track);
            feedbackTask.executeOnExecutor(RequestExecutor.defaultPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the request body to the update endpoint and returns the server's
     * boolean flag for the given type, or false if it is missing.
     */
    public boolean checkCardUpdate(String requestBody, String type) {
        // Stays false unless a 200 response contains a data object with the requested type key.
        boolean check = false;
        try {
            Settings settings = SettingsModel.getInstance().getSettings();
            Uri.Builder builder = AppUtils.newCommonUriBuilder();
            // Unlike buildCardsUrl, this query carries only the distribution, version, night-mode,
            // feed-style and city values, with no page, device or platform data.
            builder.appendPath("api").appendPath("vsc").appendPath("update")
                    .appendQueryParameter("dst", "GooglePlay")
                    .appendQueryParameter("appv", "17.3.162460")
                    .appendQueryParameter("nightMode", String.valueOf(settings.isFullScreen()))
                    .appendQueryParameter("feedStyle", resolveFeedStyle());
            if (!TextUtils.isEmpty(settings.getLocale())) {
                builder.appendQueryParameter("city", settings.getLocale());
            }
            String url = builder.build().toString();

            RequestParams params = new RequestParams();
            params.setUrl(url);
            params.setMethod("POST");
            params.setBodyType("JSON");
            // The caller's body is sent as JSON unchanged, so its format is set by the caller.
            params.setBody(requestBody);

            HttpResponse response = RequestExecutor.getInstance().execute(params);
            if (response != null && response.getStatusCode() == 200) {
                String responseStr = response.getBody();
                if (responseStr == null) {
                    Log.d("SpecialCards", "json null");
                    return check;
                }
                JSONObject jsonObject = new JSONObject(responseStr);
                if (!jsonObject.has("data")) {
                    Log.d("SpecialCards", "No data");
                    return check;
                }

                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (!dataObj.has(type)) {
                    Log.d("SpecialCards", "No update data");
                    return check;
                }
                // A value that cannot be read as a boolean throws and is caught below, so the
                // result stays false.
                boolean cardInfo = dataObj.getBoolean(type);
                return cardInfo;
            } else {
                Log.d("SpecialCards", "responce code ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Reads the cached action for the Swf card. Returns false if the action is "now", otherwise true.
     */
    public static boolean shouldShowSwf() {
        // The CacheRecord with a null payload is used only to derive the key that reportSwf saved
        // under.
        CacheRecord cacheRecord = new CacheRecord(null, "vscswf");
        String swfKey = cacheRecord.getKey();

        Map<String, Object> swfMap = CouchbaseStore.getInstance().get(swfKey);
        if (swfMap != null && !swfMap.isEmpty()) {
            String swf = swfMap.get("sca").toString();
            try {
                // The stored "sca" value is parsed as JSON. A parse error is caught and the method
                // falls back to true.
                JSONObject obj = new JSONObject(swf);
                if (obj.has("an")) {
                    String actionName = obj.getString("an");
                    // The comparison ignores case, so "NOW" or "Now" also hides the card.
                    if (!actionName.isEmpty() && actionName.equalsIgnoreCase("now")) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reads the cached action for the Lta card. Returns false if the action is "now", otherwise true.
     */
    public static boolean canShowLta() {
        CacheRecord cacheRecord = new CacheRecord(null, "vsclta");
        String swfKey = cacheRecord.getKey();

        // A missing or empty record means no action has been stored yet, so the card may be shown.
        Map<String, Object> swfMap = CouchbaseStore.getInstance().get(swfKey);
        if (swfMap != null && !swfMap.isEmpty()) {
            String swf = swfMap.get("sca").toString();
            try {
                JSONObject obj = new JSONObject(swf);
                if (obj.has("an")) {
                    String actionName = obj.getString("an");
                    if (!actionName.isEmpty() && actionName.equalsIgnoreCase("now")) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reads the cached action for the Rta card. Returns false if the action is "now", otherwise true.
     */
    public static boolean canShowRta() {
        CacheRecord cacheRecord = new CacheRecord(null, "vscrta");
        String rtaKey = cacheRecord.getKey();

        // Reads the record written by reportRta. The "an" check below hides the card only for a
        // "now" action.
        Map<String, Object> rtaMap = CouchbaseStore.getInstance().get(rtaKey);
        if (rtaMap != null && !rtaMap.isEmpty()) {
            String swf = rtaMap.get("sca").toString();
            try {
                JSONObject obj = new JSONObject(swf);
                if (obj.has("an")) {
                    String actionName = obj.getString("an");
                    if (!actionName.isEmpty() && actionName.equalsIgnoreCase("now")) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Stores one feed's raw card JSON as a Couchbase document. The payload is held in the map
     * under the document key itself, next to an "upt" timestamp.
     */
    public static class CachedCards implements Couchable {
        private String payload;
        private long timestamp;
        private String key;

        public CachedCards(String payload, String key) {
            this.payload = payload;
            // The timestamp is the creation time, and fromMap overwrites it with the stored value
            // when reading back.
            timestamp = System.currentTimeMillis();
            this.key = key;
        }

        @Override
        public String getKey() {
            // A blank key falls back to the shared document "vsc-GLOBAL", e.g. key "home" gives
            // "vsc-home" and a blank key gives "vsc-GLOBAL".
            if (StringUtils.isNotBlank(key)) {
                return "vsc" + "-" + key;
            } else {
                return "vsc" + "-" + "GLOBAL";
            }
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put(getKey(), payload);
            map.put("upt", timestamp);
            return map;
        }

        public CachedCards fromMap(Map<String, Object> map) {
            // The payload is looked up by getKey, so this instance's key must match the one the
            // record was saved with, or the payload comes back null.
            payload = (String) map.get(getKey());
            timestamp = (long) map.get("upt");
            return this;
        }
    }
}
