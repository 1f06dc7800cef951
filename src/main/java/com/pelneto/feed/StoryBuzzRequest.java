/*
 * Builds and loads a story's buzz feed. Unlike the cached-feed requests, it uses the unversioned
 * feed path, sends no checksum and takes the language edition from the settings rather than from
 * the request.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.PostPage;
import com.pelneto.util.AppUtils;

public class StoryBuzzRequest extends FeedSource {

  public StoryBuzzRequest(FeedRequest request) {
    super(request);
  }

  @Override
  public String buildUrl(long timeStamp) {
    return getFeedUrl();
  }

  @Override
  public PostPage loadFeed() {
    // Downloads again on every call and returns the downloaded page itself, without merging it
    // into the held feed.
    return downloadFeed(getFeedUrl());
  }

  /**
   * Refresh does nothing, so new content arrives only through loadFeed.
   */
  @Override
  public void refresh() {
    // nop
  }

  @Override
  public String getFeedUrl() {
    return buildUrl(1);
  }

  public String buildUrl(int page) {
    Uri.Builder builder = AppUtils.newCommonUriBuilder();
    builder.appendPath("api")
        .appendPath("feed")
        .appendQueryParameter("pageType", "storybuzz")
        .appendQueryParameter("link", getRequest().getCount())
        .appendQueryParameter("page", Integer.toString(page))
        .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
        .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo())
        .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage());
    return builder.build().toString();
  }

}
