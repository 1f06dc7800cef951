/*
 * Fetches posts by url hash, looking in the CouchBase store first and asking the story API only
 * for the ids it misses, in one batched GET whose results are then handed to the store for saving.
 * getPelnetoPost and getPelnetoPosts build on getDataFromCache and getDataFromServer, while
 * getCachedPelnetoPosts reads the store alone. updateFulltext and updatePelnetoPostWithFullText
 * call the same endpoint with fullStory=true. The first copies tagged text into the given post and
 * saves it, and the second only saves what the server returns. Network and JSON failures are
 * caught and printed, so callers see null lists or an unchanged post rather than exceptions.
 */
package com.pelneto.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelneto.cards.SettingsModel;
import com.pelneto.Application;
import com.pelneto.api.URLPatterns;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.data.PelnetoPost;
import com.pelneto.data.converters.PelnetoPostConverter;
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

public class PelnetoPostModel {

    /**
     * Shared instance, created on the first getInstance call and reused after that; the class
     * holds no other state.
     */
    static PelnetoPostModel pelnetoPostModel = null;

    public static PelnetoPostModel getInstance(){
        if(pelnetoPostModel == null){
            pelnetoPostModel = new PelnetoPostModel();
        }
        return pelnetoPostModel;
    }

    /**
     * Returns the same post object on every path, filled with tagged text when that could be
     * fetched. No request is made when post is null, when its meta info says no full story exists,
     * or when tagged text is already set, so repeated calls on a filled post cost nothing.
     */
    public static PelnetoPost updateFulltext(PelnetoPost post){
        if (post == null || !post.getMetaInfo().isFullStoryAvailable() || !TextUtils.isEmpty(post.getTaggedText())) {
            return post;
        }
        try {
            // Host and scheme come from URLPatterns rather than shared preferences, and geo and
            // langEdition come from the current settings. The fields key is appended twice, giving
            // fields=taggedText&fields=urlHash in the query.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(URLPatterns.SCHEMA)
                    .authority(URLPatterns.HOSTNAME)
                    .appendPath("api")
                    .appendPath("story")
                    .appendQueryParameter("pageType", "fullstory")
                    .appendQueryParameter("link",post.getUrlHash())
                    .appendQueryParameter("fields", "taggedText")
                    .appendQueryParameter("fields", "urlHash")
                    .appendQueryParameter("fullStory", "true")
                    .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getCountry())
                    .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage());
            String fullTextUrl = builder.build().toString();
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(fullTextUrl);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            if (response != null) {
                PelnetoPost newPost = null;
                try {
                    if (response.getResponseCode() == 200) {
                        JSONObject json = new JSONObject(response.getBody());
                        // Only the first entry of data.posts is read; a missing key or an empty
                        // array throws, and the catch returns the post untouched.
                        newPost = PelnetoPostConverter.getFromJsonObject(json.getJSONObject("data").getJSONArray("posts").getJSONObject(0));
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    return post;
                }

                if(newPost != null){
                    String taggedText = newPost.getTaggedText();
                    // The url hash comparison keeps text from a reply about another post out of
                    // this one; only then is the post updated and saved with the true flag.
                    if (taggedText != null && !taggedText.isEmpty()
                            && newPost.getUrlHash().equals(post.getUrlHash())) {
                        post.setTaggedText(taggedText);
                        CouchBaseManager.getInstance().save(post, true);
                        return post;
                    }
                }
                // Reached for a non-200 reply, an empty tagged text or a hash mismatch, after
                // which the post is returned as it came.
                Log.d("Full Text Url", fullTextUrl);
            }
        }catch (Exception e){
            e.printStackTrace();
            return post;
        }
        return post;
    }

    /**
     * Single-id wrapper over getPelnetoPosts; returns null when neither cache nor server has the
     * post.
     */
    public PelnetoPost getPelnetoPost(String postId){
        PelnetoPost pelnetoPost = null;
        List<String> postIds = new ArrayList<>();
        postIds.add(postId);
        List<PelnetoPost> pelnetoPosts = getPelnetoPosts(postIds);
        if(pelnetoPosts != null && !pelnetoPosts.isEmpty()){
            pelnetoPost = pelnetoPosts.get(0);
        }
        return pelnetoPost;
    }


    /**
     * Store-only lookup that keeps the input order, drops misses and never makes a request.
     */
    public List<PelnetoPost> getCachedPelnetoPosts(List<String> postIds){

        List<PelnetoPost> pelnetoPosts = new ArrayList<>();
        PelnetoPost pelnetoPost;
        for(String postId : postIds){
            pelnetoPost = getDataFromCache(postId);
            if(pelnetoPost != null){
                pelnetoPosts.add(pelnetoPost);
            }
        }
        return pelnetoPosts;
    }


    /**
     * Result order follows postIds. Each id gets a map slot in input order, with a null
     * placeholder on a cache miss, and a server post keyed by its url hash replaces that
     * placeholder in place, because LinkedHashMap keeps a key's first insertion position. For ids
     * [a, b, c] with only b cached and the server answering c then a, the result is a, b, c.
     * postIds must not be null, since it is iterated without a check.
     */
    public List<PelnetoPost> getPelnetoPosts(List<String> postIds){
        List<String> cachePendingPostIds = new ArrayList<>();
        LinkedHashMap<String, PelnetoPost> pelnetoPostLinkedHashMap = new LinkedHashMap<>();

        for(String postId : postIds){
            PelnetoPost pelnetoPost = getDataFromCache(postId);
            if(pelnetoPost != null){
                pelnetoPostLinkedHashMap.put(postId, pelnetoPost);
            }
            else{
                pelnetoPostLinkedHashMap.put(postId, null);
                // A duplicate id that misses is added here once per occurrence, so it is sent as
                // more than one link parameter while the map keeps a single slot for it.
                cachePendingPostIds.add(postId);
            }
        }

        if(!cachePendingPostIds.isEmpty()){
            List<PelnetoPost> pelnetoPosts = getDataFromServer(cachePendingPostIds);
            if(pelnetoPosts != null){
                for(PelnetoPost pelnetoPost : pelnetoPosts){
                    // A post whose url hash matches no requested id gets a new slot at the end
                    // rather than filling a placeholder.
                    pelnetoPostLinkedHashMap.put(pelnetoPost.getUrlHash(), pelnetoPost);
                }
            }
        }

        List<PelnetoPost> finalPelnetoPosts = new ArrayList<>(pelnetoPostLinkedHashMap.values());
        // Placeholders for ids the server did not answer are still null here and are passed to
        // clearNulls before returning.
        ListUtils.clearNulls(finalPelnetoPosts);
        return finalPelnetoPosts;

    }


    /**
     * A throwaway post carrying only the id as url hash lets getKey yield the store key; callers
     * treat a null from the converter as a cache miss.
     */
    public PelnetoPost getDataFromCache(String postId){
        PelnetoPost pelnetoPost = new PelnetoPost();
        pelnetoPost.setUrlHash(postId);
        Map<String, Object> post = CouchBaseManager.getInstance().get(pelnetoPost.getKey());
        return PelnetoPostConverter.getFromMap(post);
    }

    /**
     * For ids [a, b] the request is /api/story?fullStory=false&link=a&link=b on the host and
     * scheme from shared preferences. It returns null for a null reply, a non-200 code or any
     * exception. On success the parsed list is returned and also passed to saveListAsync.
     */
    public List<PelnetoPost> getDataFromServer(List<String> postIds){
        List<PelnetoPost> pelnetoPosts = null;
        try {
            String HOST = Application.getPreferences().getSharedPreference(Properties.HOSTNAME);
            String SCHEMA = Application.getPreferences().getSharedPreference(Properties.SCHEMA);

            Uri.Builder builder = new Uri.Builder();
            builder.scheme(SCHEMA)
            .authority(HOST)
            .appendPath("api")
            .appendPath("story")
            .appendQueryParameter("fullStory", "false");

            Iterator i = postIds.iterator();
            while(i.hasNext()) {
                builder.appendQueryParameter("link", (String) i.next());
            }

            String url = builder.build().toString();
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            if(response != null && response.getResponseCode() == 200){
                JSONObject json = new JSONObject(response.getBody());
                JSONArray jsonTopics = json.getJSONObject("data").getJSONArray("posts");
                pelnetoPosts = PelnetoPostConverter.getFromJsonArray(jsonTopics);
                CouchBaseManager.getInstance().saveListAsync(pelnetoPosts);
            }
            else{
                pelnetoPosts = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            pelnetoPosts = null;
        }
        return pelnetoPosts;
    }

    /**
     * Writes the full-story reply for one id straight to the store and returns nothing. It sends
     * no geo, language or fields parameters and does not compare url hashes; failures are only
     * printed.
     */
    public void updatePelnetoPostWithFullText(String postId) {
        try {
            String HOST = Application.getPreferences().getSharedPreference(Properties.HOSTNAME);
            String SCHEMA = Application.getPreferences().getSharedPreference(Properties.SCHEMA);

            Uri.Builder builder = new Uri.Builder();
            builder.scheme(SCHEMA)
                    .authority(HOST)
                    .appendPath("api")
                    .appendPath("story")
                    .appendQueryParameter("fullStory", "true")
                    .appendQueryParameter("link", postId);

            String url = builder.build().toString();
            PelnetoRequest request = new PelnetoRequest();
            request.setUrl(url);
            request.setMethodtype("GET");
            PelnetoResponse response = DataManager.getInstance().submitRequest(request);
            if (response != null && response.getResponseCode() == 200) {
                JSONObject json = new JSONObject(response.getBody());
                JSONArray jsonTopics = json.getJSONObject("data").getJSONArray("posts");
                List<PelnetoPost> pelnetoPosts = PelnetoPostConverter.getFromJsonArray(jsonTopics);
                CouchBaseManager.getInstance().saveListAsync(pelnetoPosts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
