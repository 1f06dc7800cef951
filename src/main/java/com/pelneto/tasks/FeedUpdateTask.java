/*
 * Loads feed items for the current country's topic tiles and passes them to a FeedResultListener.
 * The TopicTiles store is loaded first. For "cachedFeed" with stored ids, the items for the taken
 * ids come back at once; otherwise the store is refreshed and ids are taken again. Loading state
 * is set in onPreExecute and in doInBackground, and cleared in onPostExecute, which delivers the
 * items only when the list is not empty.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicTiles;
import com.pelneto.cards.TopicRepository;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.tasks.FeedResultListener;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedUpdateTask extends AsyncTask<String, String, List<BaseFeedItem>> {

    FeedResultListener callback;
    String userId;
    String action;

    public FeedUpdateTask(FeedResultListener callback, String action, String userId) {
        this.callback = callback;
        this.action = action;
        this.userId = userId;
    }

    @Override
    protected List<BaseFeedItem> doInBackground(String... params) {
        List<BaseFeedItem> stories = new ArrayList<>();
        try {
            String countryCode = SettingsModel.getInstance().getSettings().getCountryCode();
            TopicTiles store = TopicTiles.forCountry(countryCode);
            store.load();
            if(ListUtils.isNotEmpty(store.getIds())&&action.equalsIgnoreCase("cachedFeed")){
                callback.setLoading(false);
                // Items are resolved through TopicRepository for userId, which onPreExecute has
                // already defaulted to the country code when empty.
                List<String> newIds = store.takeIds(1);
                stories = TopicRepository.forUser(userId).getItemsByIds(newIds);
                return  stories;
            }else{
                callback.setLoading(true);
            }
            // Reached for "updateFeed", for any other action, and for "cachedFeed" when the stored
            // id list is empty.
            store.refresh();
            List<String> newIds = store.takeIds(1);
            stories = TopicRepository.forUser(userId).getItemsByIds(newIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stories;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(TextUtils.isEmpty(userId)){
            userId = SettingsModel.getInstance().getSettings().getCountryCode();
        }
        if(action.equalsIgnoreCase("updateFeed")) {
            callback.setLoading(true);
        }
    }

    @Override
    protected void onPostExecute(List<BaseFeedItem> stories) {
        if(callback!=null){
            callback.setLoading(false);
        }
        // A null or empty result only clears the loading state.
        if(callback!=null&&ListUtils.isNotEmpty(stories)){
            callback.onFeedLoaded(stories);
        }
    }
}
