/*
 * Builds the topic buzz URL on the unversioned feed path, with no checksum and no vzposts flag,
 * and loads it into the held feed at most once. loadFeed downloads only when that feed is empty
 * and refresh does nothing, so later calls return the stored posts.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.PostPage;
import com.pelneto.util.AppUtils;

public class TopicBuzzRequest extends FeedSource {

  public TopicBuzzRequest(FeedRequest request) {
    super(request);
  }

  @Override
  public String buildUrl(long timeStamp) {
    return getFeedUrl();
  }

  @Override
  public PostPage loadFeed() {
    // The downloaded page's posts and ids are appended to the held feed. That feed, not the
    // downloaded page, is what gets returned.
    if (feed == null || feed.isEmpty()) {
      PostPage tmp = downloadFeed(getFeedUrl());
      feed.appendPosts(tmp.getPosts());
      feed.appendIds(tmp.getIds());
    }
    return this.feed;
  }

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
        .appendQueryParameter("pageType", "topicbuzz")
        .appendQueryParameter("topicId", getRequest().getParam())
        .appendQueryParameter("page", Integer.toString(page))
        .appendQueryParameter("feedItemCount", Integer.toString(getItemCount()))
        .appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo())
        .appendQueryParameter("langEdition", getRequest().getUserKey());
    return builder.build().toString();
  }
}
