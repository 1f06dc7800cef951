/*
 * Builds the URL for the first page of a source's related-stories feed. Both buildUrl(long) and
 * getFeedUrl reach buildUrl(int), which fills the query from the wrapped request, the held feed's
 * cursor, the item count and the geo setting.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;

public class SourceRelatedStoriesRequest extends FeedSource {

  public SourceRelatedStoriesRequest(FeedRequest request) {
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
    // The link parameter takes the request's getCount() value. The page number is written as
    // decimal text, so page 1 gives page=1.
    builder.appendPath("api")
        .appendPath("v3")
        .appendPath("vzcache")
        .appendPath("feed")
        .appendQueryParameter("pageType", "sourcerelatedstories")
        .appendQueryParameter("link", getRequest().getCount())
        .appendQueryParameter("page", Integer.toString(page))
        .appendQueryParameter("langEdition", getRequest().getUserKey())
        .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
        .appendQueryParameter("checksum", feed.getCursor())
        .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo())
        .appendQueryParameter("vzposts", "true");
    return builder.build().toString();
  }

}
