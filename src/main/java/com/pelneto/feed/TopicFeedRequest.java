/*
 * Builds the URL for the first page of a topic feed on the versioned cached-feed path. Both
 * buildUrl(long) and getFeedUrl reach buildUrl(int), which adds a query parameter only when the
 * request has a title.
 */
package com.pelneto.feed;

import android.net.Uri;
import android.text.TextUtils;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public class TopicFeedRequest extends FeedSource {

  public TopicFeedRequest(FeedRequest request) {
    super(request);
  }

  @Override
  public String buildUrl(long timeStamp) {
    return getFeedUrl();
  }

  @Override
  public String getFeedUrl() {
    return buildUrl(1);
  }

  public String buildUrl(int page) {
    Uri.Builder builder = AppUtils.newCommonUriBuilder();
    builder.appendPath("api")
        .appendPath("v3")
        .appendPath("vzcache")
        .appendPath("feed")
        .appendQueryParameter("pageType", "topic")
        .appendQueryParameter("topicId", getRequest().getParam())
        .appendQueryParameter("page", Integer.toString(page))
        .appendQueryParameter("langEdition", getRequest().getUserKey())
        .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
        .appendQueryParameter("checksum", feed.getCursor())
        .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo())
        .appendQueryParameter("vzposts", "true");
    // TextUtils.isEmpty is true for both null and an empty string, so a missing title leaves the
    // query parameter out. With the title rain, the URL ends in &query=rain.
    if (!TextUtils.isEmpty(getRequest().getTitle())) {
      builder.appendQueryParameter("query", getRequest().getTitle());
    }
    return builder.build().toString();
  }

}
