/*
 * Builds placeholder Post objects that stand in for feed entries: a change-city prompt, social
 * empty and sign-in messages, an add-interests prompt and a load-more marker. Each card is tagged
 * by a fixed string in its media field. The four factories that take an activity return null when
 * it is null or already destroyed.
 */
package com.pelneto.cards;

import android.app.Activity;

import com.pelneto.R;
import com.pelneto.data.Post;
import com.pelneto.util.ResourceUtils;

public class PlaceholderCards {

    public static Post createChangeCityCard(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            Post post = new Post();
            post.setState(ResourceUtils.getLocalizedString(activity, R.string.title_activity_location));
            // The media field holds a fixed marker string, not a media reference, and it is the
            // only field that tells this card apart from the other placeholders.
            post.setMedia("changeCityCard");
            post.setSponsored(true);
            post.setState("Change City/State");
            return post;
        }
        return null;
    }

    public static Post createSocialEmptyCard(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            Post post = new Post();
            post.setState("Follow friends to see their posts, likes and magazines");
            post.setMedia("socialEmptyMsg");
            post.setHidden(true);
            post.setOwner("Follow");
            return post;
        }
        return null;
    }

    public static Post createAddInterestsCard(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            Post post = new Post();
            post.setState("Follow topics to personalize news");
            post.setMedia("addInterests");
            post.setPinned(true);
            return post;
        }
        return null;
    }

    public static Post createSocialSignInCard(Activity activity) {
        if (activity != null && !activity.isDestroyed()) {
            Post post = new Post();
            post.setState("Sign in to connect with friends to see their posts, likes & magazines");
            post.setMedia("socialSignInMsg");
            post.setOwner("Sign in");
            post.setHidden(true);
            return post;
        }
        return null;
    }

    /**
     * This factory takes no activity, so unlike the others it never returns null.
     */
    public static Post createLoadMoreCard() {
        Post post = new Post();
        post.setState("Loading more posts");
        post.setMedia("LOAD_MORE");
        return post;
    }
}
