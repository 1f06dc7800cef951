package com.pelneto.activities.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelneto.activities.ExternalActivity;
import com.pelneto.data.Post;

/**
 * Opens links from feeds, stories and web pages: an outside link goes to the app the system picks
 * for it (the browser, or on a TV the video app), a story's page to the in-app web screen.
 */
public class ActivityNavigator {

    public static void openUrl(Activity activity, Uri uri, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), requestCode);
    }

    /**
     * Shows the page of a story (or of a post the page bridge names) in the in-app web screen,
     * titled with the story's title, for a result under requestCode. pageType names the page the
     * link was opened from.
     */
    public static void openStory(Activity activity, Uri uri, Post story, String pageType, int requestCode) {
        String title = story != null ? story.getTitle() : null;
        activity.startActivityForResult(ExternalActivity.createIntent(activity, uri.toString(), title, true), requestCode);
    }
}
