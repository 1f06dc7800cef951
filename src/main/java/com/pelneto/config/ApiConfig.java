/*
 * Builds backend addresses and adjusts media URLs from two settings read once at class load.
 * buildStoryUrl passes a story's id and language into buildFeedUrl. buildFeedUrl assembles the
 * scheme, the authority, the template path and three query parameters with Uri.Builder. normalize
 * and resolveUrl are independent string helpers.
 */
package com.pelneto.config;

import android.net.Uri;

import com.pelneto.Application;
import com.pelneto.data.Post;
import com.pelneto.utils.Properties;

/**
 * Scheme and host of the backend, from the preferences that api.URLPatterns reads
 * (utils.Properties SCHEMA and HOSTNAME), so one setting moves both generations of the code.
 * Like URLPatterns they are read once, when the class loads.
 */
public class ApiConfig {

    public static final String SCHEME = Application.getPreferences().getSharedPreference(Properties.SCHEMA);
    /** Host name, with a port when the setting holds one. */
    public static final String AUTHORITY = Application.getPreferences().getSharedPreference(Properties.HOSTNAME);

    /** The page type as the API expects it: trimmed, "" for none. */
    public static String normalize(String type) {
        // Leading and trailing whitespace is dropped, so " news " gives "news" and null gives the
        // empty string.
        return type == null ? "" : type.trim();
    }

    /**
     * The media URL (or the URLs inside a text) for its use: with large the resizing image host
     * "imh." is replaced by the original image host "img."; otherwise it is kept as given, paths
     * on the backend included (callers put ApiUrls.baseUrl() before those).
     */
    public static String resolveUrl(String url, boolean large) {
        // String.replace changes every occurrence, so a text holding several image URLs has all of
        // them switched; with large false the same string comes back.
        return large ? url.replace("//imh.", "//img.") : url;
    }

    /** The top tweets page of a story (feedLink is its id), as the app's web view shows it. */
    public static String buildFeedUrl(String feedLink, String language) {
        return new Uri.Builder().scheme(SCHEME).authority(AUTHORITY)
                .appendPath("template")
                .appendQueryParameter("pageType", "storybuzz")
                .appendQueryParameter("link", feedLink)
                .appendQueryParameter("langEdition", language)
                .build().toString();
    }

    public static String buildStoryUrl(Post story) {
        return buildFeedUrl(story.getPostId(), story.getLanguage());
    }
}
