/*
 * Converts between a compact JSON action record and a CardMeta, in both directions. parseAction
 * copies the short-keyed id fields first. It then parses any embedded author, article or story
 * object through the sibling converters, saves each one to the local store and keeps only its id
 * on the card. toJson writes the id fields back under the same keys. Both methods print and
 * swallow any exception and return null instead.
 */
package com.pelneto.data.json;

import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.CardMeta;
import com.pelneto.data.Post;
import com.pelneto.data.UserProfile;
import com.pelneto.util.StringUtils;

import org.json.JSONObject;

public class ActionJsonMapper {

    /**
     * If any read or nested parse throws, the method returns null rather than a partly filled
     * card, but objects already saved before the failure stay saved. org.json's isNull is true for
     * a missing key as well as for a JSON null, so absent keys just leave fields unset.
     */
    public static CardMeta parseAction(JSONObject json) {

        CardMeta entity = new CardMeta();
        try {
            if (!json.isNull("ac")) {
                entity.setTitle(json.getString("ac"));
            }
            if (!json.isNull("t")) {
                entity.setRank(json.getInt("t"));
            }
            if (!json.isNull("sId")) {
                entity.setActionUrl(json.getString("sId"));
            }
            if (!json.isNull("dId")) {
                entity.setIconUrl(json.getString("dId"));
            }

            if (!json.isNull("arId")) {
                entity.setLabel(json.getString("arId"));
            }
            if (!json.isNull("mzId")) {
                entity.setTargetUrl(json.getString("mzId"));
            }
            if (!json.isNull("vpId")) {
                entity.setExtra(json.getString("vpId"));
            }

            // embedded objects are stored locally and only their ids are kept on the action
            if (!json.isNull("sAr")) {
                UserProfile author = ItemConverter.fromJsonObject(json.getJSONObject("sAr"));
                CouchbaseStore.getInstance().save(author);
                // These blocks run after the plain id keys, so when both "arId" and "sAr" are
                // present the embedded author's id replaces the "arId" value; "mz" and "vp"
                // likewise override "mzId" and "vpId".
                entity.setLabel(author.getProfileId());

            }
            if (!json.isNull("mz")) {
                ArticlePost mstw = PostConverter.parsePost(json.getJSONObject("mz"));
                CouchbaseStore.getInstance().save(mstw);
                entity.setTargetUrl(mstw.getSlug());
            }
            if (!json.isNull("vp")) {
                Post msit = StoryJson.storyFromJson(json.getJSONObject("vp"));
                CouchbaseStore.getInstance().save(msit);
                entity.setExtra(msit.getPostId());
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject toJson(CardMeta action) {

        try {
            JSONObject js = new JSONObject();
            js.put("ac", action.getTitle());
            js.put("t", action.getRank());
            js.put("sId", action.getActionUrl());
            js.put("dId", action.getIconUrl());
            // The three optional ids are written only when not blank, while the four keys above
            // are always put.
            if (StringUtils.isNotBlank(action.getLabel()))
                js.put("arId", action.getLabel());
            if (StringUtils.isNotBlank(action.getTargetUrl()))
                js.put("mzId", action.getTargetUrl());
            if (StringUtils.isNotBlank(action.getExtra()))
                js.put("vpId", action.getExtra());
            return js;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
