/*
 * Turns a source feed request into the URL for its first page. Both buildUrl(long) and getFeedUrl
 * end in buildUrl(int), which reads the request's param and user key, the held feed's cursor and
 * the geo setting.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public class SourceFeedRequest extends FeedSource {

  public SourceFeedRequest(FeedRequest request) {
    super(request);
  }

  @Override
  public String buildUrl(long timeStamp) {
    // The time stamp is not used.
    return getFeedUrl();
  }

  @Override
  public String getFeedUrl() {
    // The literal 1 is an int, so it binds to buildUrl(int) rather than buildUrl(long) and does
    // not call back into getFeedUrl.
    return buildUrl(1);
  }

  public String buildUrl(int page) {
    Uri.Builder builder = AppUtils.newCommonUriBuilder();
    builder.appendPath("api")
        .appendPath("v3")
        .appendPath("vzcache")
        .appendPath("feed")
        .appendQueryParameter("pageType", "source")
        .appendQueryParameter("sourceId", getRequest().getParam())
        .appendQueryParameter("page", Integer.toString(page))
        .appendQueryParameter("langEdition", getRequest().getUserKey())
        .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
        .appendQueryParameter("checksum", feed.getCursor())
        .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo())
        .appendQueryParameter("vzposts", "true");
    return builder.build().toString();
  }

}
