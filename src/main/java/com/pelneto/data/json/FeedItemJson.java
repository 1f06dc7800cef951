/*
 * Parses a feed response into an AdDataResponse and classifies Posts by their type string.
 * parseItem reads the header lists, the story list through parseItems, and a per-placement ad
 * configuration map. The is* predicates compare a post's type with CardType names, and
 * isDisplayable combines them with SpecialCardsLoader checks to decide whether a card may be
 * shown. buildEventJson builds a small event record stamped with the current time.
 */
package com.pelneto.data.json;

import com.pelneto.ads.AdConfig;
import com.pelneto.cards.SpecialCardsLoader;
import com.pelneto.data.AdDataResponse;
import com.pelneto.data.CardType;
import com.pelneto.data.Post;
import com.pelneto.util.EnumLookupUtils;
import com.pelneto.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedItemJson {

    /**
     * A null input returns null at once. Any exception while reading, including a missing required
     * ad field, also yields null and discards everything parsed so far.
     */
    public static AdDataResponse parseItem(JSONObject object) {
        if (object == null) return null;

        try {
            AdDataResponse channel = new AdDataResponse();
            if (object.has("aerservNPID")) {
                channel.setAerservPlacementId(object.getString("aerservNPID"));

            }
            if (!object.isNull("hL")) {
                channel.setHlList(JsonUtils.toStringList(object.getJSONArray("hL")));
            }

            if (!object.isNull("stL")) channel.setStories(parseItems(object.getJSONArray("stL")));
            if (!object.isNull("pL")) channel.setPlList(JsonUtils.toStringList(object.getJSONArray("pL")));

            // Each entry of "aPM" is an object keyed by placement name. "fP", "mG" and "mFC" are
            // read without checks, so an entry missing any of them throws and fails the whole
            // parse; the other fields are optional.
            if (object.has("aPM")) {
                channel.adsPositionConfig = new HashMap<>();
                JSONObject aps = object.getJSONObject("aPM");

                Iterator<String> keys = aps.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject js = aps.getJSONObject(key);
                    AdConfig config = new AdConfig();
                    config.setFirstAdIndex(js.getInt("fP"));

                    if (!js.isNull("sP")) config.setSecondAdIndex(js.getInt("sP"));
                    if (!js.isNull("tP")) config.setThirdAdIndex(js.getInt("tP"));

                    config.setRepeatInterval(js.getInt("mG"));
                    config.setMaxAdCount(js.getInt("mFC"));

                    if (js.has("mSC")) config.setMsc(js.getInt("mSC"));
                    if (js.has("mRT")) config.setPostOffset(js.getInt("mRT"));

                    if (js.has("mo")) config.setAdMode(js.getInt("mo"));

                    // Keys are lowercased before storing, so "Home" and "home" land in the same
                    // slot and whichever the iterator reaches later wins; lookups must use
                    // lowercase keys.
                    channel.adsPositionConfig.put(key.toLowerCase(), config);
                }
            }
            return channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }



    /**
     * True only when the type equals the LIKE_FEEDBACK constant name ignoring case, so
     * "like_feedback" matches; a null post or null type gives false. The next four predicates
     * follow the same rule, each with its own constant.
     */
    public static boolean isLikeFeedback(Post post) {

        boolean val = false;
        try {
            if (post != null) {
                String str = post.getType();
                if (str != null) {
                    if (CardType.LIKE_FEEDBACK.name().toString().equalsIgnoreCase(str)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return val;

    }

    public static boolean isRating(Post post) {

        boolean val = false;
        try {
            if (post != null) {
                String str = post.getType();
                if (str != null) {
                    if (CardType.RATING.name().toString().equalsIgnoreCase(str)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return val;

    }

    public static boolean isRecommendations(Post post) {

        boolean val = false;
        try {
            if (post != null) {
                String str = post.getType();
                if (str != null) {
                    if (CardType.RECOMMENDATIONS.name().toString().equalsIgnoreCase(str)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return val;

    }

    public static boolean isSharing(Post post) {

        boolean val = false;
        try {
            if (post != null) {
                String str = post.getType();
                if (str != null) {
                    if (CardType.SHARING.name().toString().equalsIgnoreCase(str)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return val;

    }

    public static boolean isSponsored(Post post) {

        boolean val = false;
        try {
            if (post != null) {
                String str = post.getType();
                if (str != null) {
                    if (CardType.SPONSORED.name().toString().equalsIgnoreCase(str)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return val;
    }

    /**
     * Sponsored and recommendation cards are always shown, and like-feedback, rating and sharing
     * cards only when their SpecialCardsLoader check allows. When a gated check fails, control
     * falls through to later tests that cannot match the same type, so the result is false: type
     * "RATING" with canShowRta false returns false.
     */
    public static boolean isDisplayable(Post post) {
        boolean isStory = false;
        if (post == null) return isStory;
        if (isSponsored(post)) return true;
        if (isLikeFeedback(post)) {
            if (SpecialCardsLoader.canShowLta()) return true;
        }
        if (isRating(post)) {
            if (SpecialCardsLoader.canShowRta()) return true;
        }
        if (isSharing(post)) {
            if (SpecialCardsLoader.shouldShowSwf()) return true;
        }
        if (isRecommendations(post)) return true;

        return false;
    }

    /**
     * Each element is parsed on its own, so a bad element is skipped and the rest are still
     * returned. Every parsed post is marked locked before it is added. An element that is not an
     * object, or a parse that returns null, throws and is skipped.
     */
    public static List<Post> parseItems(JSONArray items) {

        List<Post> stories = new ArrayList<Post>();
        if (items == null || items.length() < 0) return stories;

        for (int i = 0; i < items.length(); i++) {
            try {
                Post post = StoryJson.storyFromJson(items.getJSONObject(i));
                post.setLocked(true);
                stories.add(post);

            } catch (Exception e) {
                continue;
            }
        }
        return stories;
    }

    /**
     * Unlike the predicates above, the match here is delegated to EnumLookupUtils.matchesName; a
     * null post gives false.
     */
    public static boolean isAdvertisement(Post post) {
        if (post == null)
            return false;
        String type = post.getType();
        if (EnumLookupUtils.matchesName(CardType.ADVERTISEMENT, type))
            return true;
        return false;

    }

    /**
     * The timestamp is stored as a decimal string of epoch milliseconds, not as a number. A null
     * argument leaves its key out, because org.json's put removes a key when given null.
     */
    public static JSONObject buildEventJson(String aName, String email, String type, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", type);
            jsonObject.put("ts", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("en", value);
            jsonObject.put("uh", email);
            jsonObject.put("an", aName);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
