/*
 * Builds the URL for the first page of a topic's video feed. It has the same path and parameters
 * as the topic feed request except for pageType, and likewise appends the request title as a query
 * only when the title is non-empty.
 */
package com.pelneto.feed;

import android.net.Uri;
import android.text.TextUtils;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public class TopicVideosRequest extends FeedSource {

  public TopicVideosRequest(FeedRequest request) {
    super(request);
  }

  @Override
  public String buildUrl(long timeStamp) {
    // Ignores the time stamp.
    return getFeedUrl();
  }

  @Override
  public String getFeedUrl() {
    return buildUrl(1);
  }

  public String buildUrl(int page) {
    // Each call starts from AppUtils.newCommonUriBuilder() and appends the path segments api, v3,
    // vzcache and feed in that order.
    Uri.Builder builder = AppUtils.newCommonUriBuilder();
    builder.appendPath("api")
        .appendPath("v3")
        .appendPath("vzcache")
        .appendPath("feed")
        .appendQueryParameter("pageType", "topicvideos")
        .appendQueryParameter("topicId", getRequest().getParam())
        .appendQueryParameter("page", Integer.toString(page))
        .appendQueryParameter("langEdition", getRequest().getUserKey())
        .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
        .appendQueryParameter("checksum", feed.getCursor())
        .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo())
        .appendQueryParameter("vzposts", "true");
    if (!TextUtils.isEmpty(getRequest().getTitle())) {
      builder.appendQueryParameter("query", getRequest().getTitle());
    }
    return builder.build().toString();
  }
}
