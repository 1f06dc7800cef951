/*
 * Creates and caches one FeedModel per feed key, so callers asking for the same feed share one
 * model and its loaded posts. getFeedModel looks up FeedProperties.getKey() in a static map. On a
 * miss it picks the model class from the page type and stores the new model. getSavedStoriesModel
 * goes through the same map.
 */
package com.pelneto.model.feed;

import android.util.Log;

import java.util.HashMap;

/**
 * This is Feed Manager class
 * this class is used to get Feed Model and keeps created models by feed key
 */


public class FeedManager {
    /**
     * Private and only ever added to, so models live for the whole process; keys include the
     * settings language, so a language change leads to new keys and new models.
     */
    private static HashMap<String, FeedModel> copyMap = new HashMap<>();

    public static FeedModel getFeedModel(FeedProperties feedProperties) {
        Log.d("copyMap", copyMap.toString());
        String key = feedProperties.getKey();
        FeedModel model = null;
        // A hit returns the stored model even when feedProperties differs in fields the key
        // ignores, such as page.
        if (copyMap.containsKey(key)) {
            model = copyMap.get(key);
        } else {
            // Page types without a case, FULL_STORY included, leave model null; null is returned
            // and nothing is stored, so the next call tries again.
            switch (feedProperties.pageType) {
                case FeedProperties.GEO_TOP_STORIES:
                    model = new TopStoriesFeedModel(feedProperties);
                    break;
                case FeedProperties.HOME_FEED:
                    model = new HomeFeedModel(feedProperties);
                    break;
                case FeedProperties.TOPIC_PAGE:
                case FeedProperties.CATEGORY:
                case FeedProperties.GEO:
                case FeedProperties.GEO_WORLD:
                    model = new TopicFeedModel(feedProperties);
                    break;
                case FeedProperties.SOURCE:
                    model = new SourceFeedModel(feedProperties);
                    break;
                case FeedProperties.PERSON:
                    model = new MyPelnetoFeedModel(feedProperties);
                    break;
                case FeedProperties.SAVED_STORY_PAGE:
                    model = new SavedStoriesFeedModel(feedProperties);
                    break;
                case FeedProperties.STORY_BUZZ:
                    model = new StoryBuzzModel(feedProperties);
                    break;
                case FeedProperties.TOPIC_BUZZ:
                    model = new TopicBuzzModel(feedProperties);
                    break;
                case FeedProperties.PELNETO_DIGEST:
                    model = new DigestFeedModel(feedProperties);
                    break;
                case FeedProperties.VIDEO360:
                case FeedProperties.PHOTO360:
                case FeedProperties.NEWS360:
                    model = new RelatedFeedModel(feedProperties);
                    break;
                case FeedProperties.FULL_STORY:
                    break;
                case FeedProperties.EDITION:
                    model = new EditionFeedModel(feedProperties);
                    break;
                case FeedProperties.EDITION_TOP_STORIES:
                    model = new EditionTopStoriesFeedModel(feedProperties);
                    break;
            }
            if (model != null) {
                copyMap.put(feedProperties.getKey(), model);
            }
        }
        return model;
    }

    /**
     * Only the page type is needed, because the saved-stories key is "ss-" plus the device id. The
     * SAVED_STORY_PAGE branch creates a SavedStoriesFeedModel, which the cast relies on.
     */
    public static SavedStoriesFeedModel getSavedStoriesModel() {
        FeedProperties feedProperties = new FeedProperties();
        feedProperties.setPageType(FeedProperties.SAVED_STORY_PAGE);
        SavedStoriesFeedModel savedStoriesFeedModel = (SavedStoriesFeedModel) FeedManager.getFeedModel(feedProperties);
        return savedStoriesFeedModel;
    }
}
