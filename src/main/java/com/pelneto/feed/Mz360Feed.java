/*
 * Builds the URL for a magazine's 360 feed, always for page 1. Besides the common feed parameters,
 * the URL carries one topicId parameter for each attachment of the magazine cached under the
 * request parameter, so the request depends on that magazine being in MagazineRepository.
 */
package com.pelneto.feed;

import android.net.Uri;

import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

public class Mz360Feed extends FeedSource {

	public Mz360Feed(FeedRequest request) {
		super(request);
	}

	@Override
	public String buildUrl(long cursor) {
		return getFeedUrl();
	}

	@Override
	public String getFeedUrl() {
		return buildPageUrl(1);
	}

	public String buildPageUrl(int pageNumber) {
		String mId = getRequest().getParam();
		String userKey = getRequest().getUserKey();

		MagazineRepository magazineRepository = MagazineRepository.getInstance();

		// The magazine is looked up by the request parameter, the same value sent as mID.
		ArticlePost magazine = magazineRepository.getCachedMagazine(mId);

		Uri.Builder builder = AppUtils.newCommonUriBuilder();
		builder.appendPath("api").appendPath("v3").appendPath("feed").
				appendQueryParameter("pageType", "mz360P").
				appendQueryParameter("mID", getRequest().getParam()).
				appendQueryParameter("page", Integer.toString(pageNumber)).
				appendQueryParameter("langEdition", getRequest().getUserKey()).
				appendQueryParameter("feedItemCount", Integer.toString(getItemCount())).
				appendQueryParameter("checksum", feed.getCursor()).
				appendQueryParameter("geo", SettingsModel.getInstance().getSettings().getGeo()).
				appendQueryParameter("vzposts", "true");

        // The parameter is repeated, so attachments named t1 and t2 add topicId=t1 and then
        // topicId=t2.
        if (ListUtils.isNotEmpty(magazine.getAttachments())) {
            for (com.pelneto.data.FeedSource topic : magazine.getAttachments()) {
                String topicId = topic.getName();
                builder.appendQueryParameter("topicId", topicId);
            }
        }

		return builder.build().toString();
	}
}
