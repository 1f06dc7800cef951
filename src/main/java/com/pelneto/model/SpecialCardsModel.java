/*
 * Fetches the special cards shown in a feed, records what the user does with them, and decides
 * whether the like, rate and share cards may still be shown. getFromNetwork builds a query with
 * getFeedUrl from the settings and the FeedModel's properties. It then turns the response's "data"
 * object into SpecialCards, unless the server's checksum matches the cards already held.
 * updateCardInfo sends a card action to one handler, which stores the action in CouchBaseManager
 * under its action code and starts a SpecialCardsUpdater with the same payload. The shouldShow
 * methods read those stored actions back; updateToServer posts a payload and reads a per-link
 * success flag.
 */
package com.pelneto.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.Settings;
import com.pelneto.data.SpecialCard;
import com.pelneto.data.SpecialCardAction;
import com.pelneto.data.SpecialCards;
import com.pelneto.data.converters.SpecialCardsConverter;
import com.pelneto.downloader.SpecialCardsUpdater;
import com.pelneto.model.feed.FeedModel;
import com.pelneto.model.feed.FeedProperties;
import com.pelneto.network.DataManager;
import com.pelneto.network.PelnetoRequest;
import com.pelneto.network.PelnetoResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialCardsModel {
    private final String TAG = "SpecialCards";

    /**
     * The cards compared against in getFromNetwork: when the server returns a non-empty checksum
     * equal to this object's non-empty checksum, this same object is returned instead of a newly
     * parsed one.
     */
    SpecialCards specialCards = new SpecialCards();

    /**
     * Supplies the page type, page number, topic id and link hash that getFeedUrl puts into the
     * request.
     */
    FeedModel feedModel;

    public SpecialCardsModel(FeedModel feedModel) {
        this.feedModel = feedModel;
    }

    /**
     * Returns new, empty SpecialCards when the response is missing, not 200, has no body or has no
     * "data" key; otherwise it returns the held cards (checksum match) or the converted "data"
     * object.
     */
    public SpecialCards getFromNetwork() {
        SpecialCards specialCards = new SpecialCards();

        PelnetoRequest request;
        PelnetoResponse response;
        try {
            // The checksum sent in the query is read from the local SpecialCards created just
            // above, before any response has been parsed.
            String url = getFeedUrl(specialCards.getChecksum());
            request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            response = DataManager.getInstance().submitRequest(request);

            if (response == null || response.getResponseCode() != 200) {
                Log.d(TAG, "responce code ");
            } else {
                String json = response.getBody();
                if (json == null) {
                    Log.d(TAG, "json null");
                } else {
                    JSONObject responceJson = new JSONObject(json);
                    if (!responceJson.has("data")) {
                        Log.d(TAG, "No data");
                    } else {
                        // Stays null when the response has no "checksum" key, so the checksum
                        // shortcut is skipped and the parsed cards keep whatever checksum the
                        // converter gave them.
                        String newchecksum = null;
                        if (responceJson.has("checksum")) {
                            newchecksum = responceJson.getString("checksum");
                            // unchanged checksum: keep the cards already held
                            if (this.specialCards != null && this.specialCards.getChecksum() != null && !this.specialCards.getChecksum().isEmpty() && newchecksum != null && !newchecksum.isEmpty() && newchecksum.equals(this.specialCards.getChecksum())) {
                                specialCards = this.specialCards;
                                return specialCards;
                            }
                        }
                        // process
                        JSONObject data = responceJson.getJSONObject("data");
                        specialCards = SpecialCardsConverter.getSpecialCards(data);
                        if (newchecksum != null) {
                            // Stamping the server checksum on the parsed cards is what lets the
                            // comparison above match on a later call, once these cards are the
                            // held ones.
                            specialCards.setChecksum(newchecksum);
                        }
                    }


                }
            }

        } catch (Exception e) {
            // Any exception, such as malformed JSON or a "data" value that is not an object, ends
            // here, and the method returns whatever specialCards held at that moment, usually the
            // empty instance.
            e.printStackTrace();
        }

        return specialCards;
    }

    /**
     * Builds the special-cards URL on api/vsc with fixed flags (skipPosts=true, platform=android)
     * plus the settings' geo, language, night mode and feed style; the optional parameters below
     * are added only when non-empty.
     */
    public String getFeedUrl(String checksum) {
        Settings settings = SettingsModel.getInstance().getSettings();
        FeedProperties feedProperties = feedModel.getFeedProperties();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(URLPatterns.SCHEMA)
                .authority(URLPatterns.HOSTNAME)
                .appendPath("api")
                .appendPath("vsc")
                .appendQueryParameter("pageType", feedProperties.getPageType())
                .appendQueryParameter("geo", settings.getCountry())
                .appendQueryParameter("page", String.valueOf(feedProperties.getPage()))
                .appendQueryParameter("checksum", checksum)
                .appendQueryParameter("langEdition", settings.getLanguage())
                .appendQueryParameter("skipPosts", "true")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("nightMode", String.valueOf(settings.isNightMode()))
                .appendQueryParameter("feedStyle", String.valueOf(settings.getFeedStyle()));

        // City and state are left out entirely when empty, rather than being sent as blank values.
        if (!TextUtils.isEmpty(settings.getCity())) {
            builder.appendQueryParameter("city", settings.getCity());
        }

        if (!TextUtils.isEmpty(settings.getStateId())) {
            builder.appendQueryParameter("state", settings.getStateId());
        }

        // The same topic id is sent as topicId when the page type equals "topic" ignoring case,
        // and as sourceId for any other page type. For example, pageType "Topic" with id "t1"
        // gives topicId=t1.
        if (!TextUtils.isEmpty(feedProperties.getTopicId())) {
            if (feedProperties.getPageType().equalsIgnoreCase("topic"))
                builder.appendQueryParameter("topicId", feedProperties.getTopicId());
            else
                builder.appendQueryParameter("sourceId", feedProperties.getTopicId());
        }
        // The feed's URL hash is sent as the link parameter only for feeds that have one.
        if (!TextUtils.isEmpty(feedProperties.getURLHash())) {
            builder.appendQueryParameter("link", feedProperties.getURLHash());
        }
        String url = builder.build().toString();
        return url;
    }

    /**
     * Wraps the card's JSON for action code "vsclta" as {"data":[card]}, stores it locally as a
     * SpecialCardAction, then starts a SpecialCardsUpdater with the same payload and link hash;
     * exceptions are printed and swallowed.
     */
    private void likeThisApp(SpecialCard specialCard, String urlHash, String action, String eventName) {
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject sca = specialCard.getSpecialCardJson(action, urlHash, "vsclta", eventName);

            jsonArray.put(sca);
            JSONObject data = new JSONObject();
            data.put("data", jsonArray);

            SpecialCardAction specialCardAction = new SpecialCardAction(data.toString(), "vsclta");
            CouchBaseManager couchBaseManager = CouchBaseManager.getInstance();
            // The save runs before the updater starts, so the stored record that
            // shouldShowLikeThisApp reads exists whatever the upload does.
            couchBaseManager.save(specialCardAction);
            SpecialCardsUpdater specialCardsUpdater = new SpecialCardsUpdater(this, data.toString(), urlHash);
            specialCardsUpdater.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as likeThisApp, with action code "vscrta"; shouldShowRateThisApp reads the record
     * saved here.
     */
    private void rateThisApp(SpecialCard specialCard, String urlHash, String action, String eventName) {
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject sca = specialCard.getSpecialCardJson(action, urlHash, "vscrta", eventName);

            jsonArray.put(sca);
            JSONObject data = new JSONObject();
            data.put("data", jsonArray);

            SpecialCardAction specialCardAction = new SpecialCardAction(data.toString(), "vscrta");

            CouchBaseManager couchBaseManager = CouchBaseManager.getInstance();
            couchBaseManager.save(specialCardAction);
            SpecialCardsUpdater specialCardsUpdater = new SpecialCardsUpdater(this, data.toString(), urlHash);
            specialCardsUpdater.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as likeThisApp, with action code "vscswf"; shouldShowShareWithFriends reads the
     * record saved here.
     */
    private void shareWithFriends(SpecialCard specialCard, String urlHash, String action, String eventName) {
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject sca = specialCard.getSpecialCardJson(action, urlHash, "vscswf", eventName);

            jsonArray.put(sca);
            JSONObject data = new JSONObject();
            data.put("data", jsonArray);

            SpecialCardAction specialCardAction = new SpecialCardAction(data.toString(), "vscswf");

            CouchBaseManager couchBaseManager = CouchBaseManager.getInstance();
            couchBaseManager.save(specialCardAction);
            SpecialCardsUpdater specialCardsUpdater = new SpecialCardsUpdater(this, data.toString(), urlHash);
            specialCardsUpdater.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same {"data":[card]} wrapper as the other handlers, under code "vscrec".
     */
    private void recommendedTopics(SpecialCard specialCard, String urlHash, String action, String eventName) {
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject sca = specialCard.getSpecialCardJson(action, urlHash, "vscrec", eventName);

            jsonArray.put(sca);
            JSONObject data = new JSONObject();
            data.put("data", jsonArray);

            // Unlike the other three handlers, the stored and uploaded payload here is the single
            // card object, not the wrapper built above.
            SpecialCardAction specialCardAction = new SpecialCardAction(sca.toString(), "vscrec");

            CouchBaseManager couchBaseManager = CouchBaseManager.getInstance();
            couchBaseManager.save(specialCardAction);
            SpecialCardsUpdater specialCardsUpdater = new SpecialCardsUpdater(this, sca.toString(), urlHash);
            specialCardsUpdater.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the card kinds in a fixed order (like, rate, recommendation, share), so the first
     * matching kind wins. A null card, or one matching no kind, does nothing.
     */
    public void updateCardInfo(SpecialCard specialCard, String urlHash, String action, String eventName) {
        if (specialCard != null) {
            if (specialCard.isLikeCard()) {
                likeThisApp(specialCard, urlHash, action, eventName);
            } else if (specialCard.isRateCard()) {
                rateThisApp(specialCard, urlHash, action, eventName);
            } else if (specialCard.isRecommendationCard()) {
                recommendedTopics(specialCard, urlHash, action, eventName);
            } else if (specialCard.isShareCard()) {
                shareWithFriends(specialCard, urlHash, action, eventName);
            }
        }
    }

    /**
     * Posts dataJson as a JSON body to api/vsc/update and returns the boolean stored under urlHash
     * in the response's "data" object. It returns false on a non-200 reply, a missing body, a
     * missing key or any exception.
     */
    public boolean updateToServer(String dataJson, String urlHash) {
        boolean success = false;
        try {

            PelnetoRequest request;
            PelnetoResponse response;

            // post to server

            {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(URLPatterns.SCHEMA)
                        .authority(URLPatterns.HOSTNAME)
                        .appendPath("api")
                        .appendPath("vsc")
                        .appendPath("update");

                String url = builder.build().toString();

                request = new PelnetoRequest();
                request.setUrl(url);
                request.setMethodtype("POST");
                request.setContentType("JSON");
                request.setRequestBody(dataJson);

                response = DataManager.getInstance().submitRequest(request);

                if (response != null && response.getResponseCode() == 200) {
                    String json = response.getBody();
                    if (json == null) {
                        Log.d(TAG, "json null");
                    } else {
                        JSONObject responceJson = new JSONObject(json);
                        if (!responceJson.has("data")) {
                            Log.d(TAG, "No data");
                        } else {
                            // process
                            JSONObject data = responceJson.getJSONObject("data");
                            if (!data.has(urlHash)) {
                                Log.d(TAG, "No update data");
                            } else {
                                // For example, a response of {"data":{"abc":true}} with urlHash
                                // "abc" returns true; if "abc" is absent the method logs and
                                // returns false.
                                success = data.getBoolean(urlHash);
                            }
                        }


                    }
                } else {
                    Log.d(TAG, "responce code ");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * Returns true unless the stored "vsclta" action has an "an" field equal to "now", ignoring
     * case; with no stored document, no "an" field or an empty "an", the card stays visible.
     */
    public boolean shouldShowLikeThisApp() {
        boolean showLikeThisApp = true;

        // The key is computed from an action with no payload, so it depends only on the action
        // code and matches the record saved by likeThisApp.
        SpecialCardAction specialCardAction = new SpecialCardAction(null, "vsclta");
        String key = specialCardAction.getKey();
        CouchBaseManager couchBaseManager = CouchBaseManager.getInstance();
        Map<String, Object> doc1 = couchBaseManager.get(key);
        if (doc1 != null && !doc1.isEmpty()) {
            String scajson = doc1.get("sca").toString();
            try {
                JSONObject sca = new JSONObject(scajson);
                if (sca != null) {
                    if (sca.has("an")) {
                        String an = sca.getString("an");
                        if (an != null && !an.isEmpty()) {
                            // For example, an stored as "NOW" hides the card, while any other
                            // non-empty value, such as "later", shows it.
                            showLikeThisApp = !an.equalsIgnoreCase("now");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showLikeThisApp;
    }

    /**
     * Same lookup as shouldShowLikeThisApp, applied to the "vscrta" record written by rateThisApp.
     */
    public boolean shouldShowRateThisApp() {
        boolean showRateThisApp = true;

        SpecialCardAction specialCardAction = new SpecialCardAction(null, "vscrta");
        String key = specialCardAction.getKey();
        CouchBaseManager couchBaseManager = CouchBaseManager.getInstance();
        Map<String, Object> doc1 = couchBaseManager.get(key);
        if (doc1 != null && !doc1.isEmpty()) {
            String scajson = doc1.get("sca").toString();
            try {
                JSONObject sca = new JSONObject(scajson);
                if (sca != null) {
                    if (sca.has("an")) {
                        String an = sca.getString("an");
                        if (an != null && !an.isEmpty()) {
                            showRateThisApp = !an.equalsIgnoreCase("now");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showRateThisApp;
    }

    /**
     * Same lookup as shouldShowLikeThisApp, applied to the "vscswf" record written by
     * shareWithFriends.
     */
    public boolean shouldShowShareWithFriends() {
        boolean showShareWithFriends = true;

        SpecialCardAction specialCardAction = new SpecialCardAction(null, "vscswf");
        String key = specialCardAction.getKey();
        CouchBaseManager couchBaseManager = CouchBaseManager.getInstance();
        Map<String, Object> doc1 = couchBaseManager.get(key);
        if (doc1 != null && !doc1.isEmpty()) {
            String scajson = doc1.get("sca").toString();
            try {
                JSONObject sca = new JSONObject(scajson);
                if (sca != null) {
                    if (sca.has("an")) {
                        String an = sca.getString("an");
                        if (an != null && !an.isEmpty()) {
                            showShareWithFriends = !an.equalsIgnoreCase("now");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showShareWithFriends;
    }

}
