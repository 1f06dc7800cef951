/*
 * Every external link goes through openAppLink first. It parses the scheme, host and path segments
 * and starts the matching screen itself. Only when it returns false does openUrl hand the uri to
 * the system under the caller's request code. openStory skips that check and always uses the
 * in-app web screen.
 */
package com.pelneto.activities.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelneto.activities.ExternalActivity;
import com.pelneto.activities.MagazineDetailActivity;
import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TextWebRelBuzzActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.VideoViewActivity;
import com.pelneto.config.ApiConfig;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.FeedItem;
import com.pelneto.data.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens links from feeds, stories and web pages: a link of the app's own opens its screen
 * (openAppLink), an outside link goes to the app the system picks for it (the browser, or on a TV
 * the video app), a story's page to the in-app web screen.
 */
public class ActivityNavigator {

    public static void openUrl(Activity activity, Uri uri, int requestCode) {
        if (!openAppLink(activity, uri))
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), requestCode);
    }

    /**
     * Shows the page of a story (or of a post the page bridge names) in the in-app web screen,
     * titled with the story's title, for a result under requestCode. pageType names the page the
     * link was opened from.
     */
    public static void openStory(Activity activity, Uri uri, Post story, String pageType, int requestCode) {
        // A null story gives the web screen no title; uri itself must not be null.
        String title = story != null ? story.getTitle() : null;
        activity.startActivityForResult(ExternalActivity.createIntent(activity, uri.toString(), title, true), requestCode);
    }

    /**
     * Opens the screen a link of the app's own names, and tells whether it was one. Those are the
     * shared links (schemes storyline, sl, dailyreader, or those sites): /shared/&lt;type&gt;/&lt;id&gt;
     * a story, a video one in the video screen, and /@&lt;author&gt;/&lt;slug&gt;/&lt;id&gt; a magazine,
     * as the comments screen reads them; and the backend's pages (ApiConfig's host) by their
     * pageType, as URLPatterns reads them: a topic's, category's or source's feed by topicId, a
     * story by link, any other page (a story's top tweets, ApiConfig.buildFeedUrl) in the in-app
     * web screen.
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        String scheme = uri.getScheme(), host = uri.getHost() == null ? "" : uri.getHost();
        // Copied into a new list because getPathSegments returns a read-only list and the host may
        // be inserted in front.
        List<String> segments = new ArrayList<>(uri.getPathSegments());
        // storyline://shared/story/1: under the app's own schemes the first part is the host.
        if (!host.isEmpty() && scheme != null && !scheme.startsWith("http")) segments.add(0, host);
        if ("storyline".equalsIgnoreCase(scheme) || "sl".equalsIgnoreCase(scheme) || "dailyreader".equalsIgnoreCase(scheme)
                || host.contains("storyline.example") || host.contains("dailyreader.example")) {
            if (segments.size() > 2 && "shared".equals(segments.get(0))) {
                // For example, a site link with path /shared/video/42.html gives the segments
                // shared, video, 42.html, so storyId is "42" and the video screen opens. Any other
                // type, such as story, opens the story's text page.
                String storyId = segments.get(2).replace(".html", "");
                if ("video".equalsIgnoreCase(segments.get(1).replace(".html", "")))
                    VideoViewActivity.start(activity, null, storyId, null);
                else
                    TextWebRelBuzzActivity.startStoryPlain(activity, storyId, -1, false);
                return true;
            }
            // For example, /@author/slug/77 opens magazine 77; the host itself must also name one
            // of the app's sites.
            if (segments.size() > 2 && segments.get(0).startsWith("@")
                    && (host.contains("dailyreader") || host.contains("storyline"))) {
                MagazineDetailActivity.launch(activity, segments.get(2));
                return true;
            }
            // An app-scheme or site link of any other shape is not claimed, so openUrl sends it to
            // the system.
            return false;
        }
        // getQueryParameter throws on opaque uris such as mailto:, hence the isHierarchical check.
        String pageType = uri.isHierarchical() ? uri.getQueryParameter("pageType") : null;
        // Parsing "//" plus the authority yields its bare host, so the port is ignored and the
        // match is case-insensitive.
        if (pageType == null || !host.equalsIgnoreCase(Uri.parse("//" + ApiConfig.AUTHORITY).getHost()))
            return false;
        String topicId = uri.getQueryParameter("topicId"), link = uri.getQueryParameter("link");
        // For example, ?pageType=Category&topicId=12 opens topic 12 as "category". A source, topic
        // or story link that lacks its id falls through to the web screen.
        if ("source".equalsIgnoreCase(pageType) && topicId != null) {
            FeedItem source = new FeedItem();
            source.setFeedId(topicId);
            SourceActivity.start(activity, source, true);
        } else if (("topic".equalsIgnoreCase(pageType) || "category".equalsIgnoreCase(pageType)) && topicId != null) {
            BaseFeedItem topic = new BaseFeedItem();
            topic.setId(topicId);
            TopicActivity.start(activity, topic, true, pageType.toLowerCase());
        } else if (("story".equalsIgnoreCase(pageType) || "fullstory".equalsIgnoreCase(pageType)) && link != null) {
            TextWebRelBuzzActivity.startStoryPlain(activity, link, -1, false);
        } else {
            ExternalActivity.start(activity, uri.toString());
        }
        // Every backend page with a pageType counts as handled, even when it only reached the web
        // screen.
        return true;
    }
}
