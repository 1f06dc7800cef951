/*
 * Builds the URL for the first page of a topic's top videos, on the v3 feed path without the cache
 * segment. Both buildUrl(long) and getFeedUrl reach buildUrl(int), which takes the language
 * edition from the settings and the topic from the request param.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public class TopVideosRequest extends FeedSource {

  public TopVideosRequest(FeedRequest request) {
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
    // Uri.Builder encodes each query value, so a topic or geo containing spaces or ampersands
    // stays one parameter.
    builder.appendPath("api")
        .appendPath("v3")
        .appendPath("feed")
        .appendQueryParameter("pageType", "topvideos")
        .appendQueryParameter("topicId", getRequest().getParam())
        .appendQueryParameter("page", Integer.toString(page))
        .appendQueryParameter("langEdition", SettingsModel.getInstance().getSettings().getLanguage())
        .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
        .appendQueryParameter("checksum", feed.getCursor())
        .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo())
        .appendQueryParameter("vzposts", "true");
    return builder.build().toString();
  }
}
