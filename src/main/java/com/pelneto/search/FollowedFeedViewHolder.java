/*
 * Fills a horizontal card with one followed-items category chosen by the bound item's id: topics,
 * people, sources or magazines. The names come from the matching store for the current country
 * code. A card with items shows at most five of them plus a trailing "Manage" entry. A card
 * without items hides the add control and shows a prompt instead. The card view is built once per
 * holder and reused on every bind.
 */
package com.pelneto.search;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Settings;
import com.pelneto.util.ListUtils;
import com.pelneto.views.HorizontalFeedCard;

import java.util.ArrayList;
import java.util.List;

public class FollowedFeedViewHolder extends RecyclerView.ViewHolder {
  HorizontalFeedCard feedView;

  public FollowedFeedViewHolder(View itemView) {
    super(itemView);
    FrameLayout container = itemView.findViewById(R.id.child_card_content);
    // The card is created in code and added to the layout's container here, so each holder owns
    // exactly one card and rebinding only updates it.
    feedView = new HorizontalFeedCard(container.getContext());
    container.addView(feedView);
  }

  public void setListener(MyInterestsFragment listener) {
    feedView.setListener(listener);
  }

  /**
   * The bound object must be a BaseFeedItem or the cast throws; its id picks the branch below.
   */
  public void bind(Object o) {
    BaseFeedItem baseFeedItem = (BaseFeedItem)o;

    Settings settings = SettingsModel.getInstance().getSettings();
    MyInterestsModel myInterestsModel =
        MyInterestsModel.forProfile(settings.getAppId(), settings.getCountryCode());

    feedView.setHeading(baseFeedItem.getName());
    feedView.setShowMore(false);
    // Add is shown by default; each empty branch switches it off before showing its message.
    feedView.setShowAdd(true);

    // An id matching no case leaves the card with only its heading and flags set; it is not
    // rendered and no items or message are shown.
    switch (baseFeedItem.getId()) {
      case "followedTopics":
        RecentTopicSearches store =
            RecentTopicSearches.getInstance(settings.getCountryCode());
        // Copying into a new ArrayList means the element that showItems adds through subList lands
        // in this copy and not in the store's own list.
        List<Object> items =
            new ArrayList<>(store.getSuggestedTopics());
        feedView.setViewName("followedTopics");
        // Every branch renders the card before it calls showItems or showMessage.
        feedView.render();

        if (ListUtils.isNotEmpty(items)) {
          showItems(items);
        } else {
          feedView.setShowAdd(false);
          feedView.showMessage(
              "Follow Topics to see more stories about them in the For You feed");
        }
        break;
      case "followedPeople":
        feedView.setViewName("followedPeople");
        feedView.render();

        PostMruStore postMruStore = PostMruStore.getInstance(settings.getCountryCode());
        items = new ArrayList<>(postMruStore.getRecentItems());

        if (ListUtils.isNotEmpty(items)) {
          showItems(items);
        } else {
          feedView.setShowAdd(false);
          feedView.showMessage(
              "Follow People to see their likes, posts and magazines in your Social feed");
        }
        break;
      case "followedSources":
        feedView.setViewName("followedSources");
        feedView.render();

        StoryMruStore storyMruStore = StoryMruStore.getInstance(settings.getCountryCode());
        items = new ArrayList<>(storyMruStore.getRecentItems());

        if (ListUtils.isNotEmpty(items)) {
          showItems(items);
        } else {
          feedView.setShowAdd(false);
          feedView.showMessage(
              "Follow Sources to see more stories from them in the For You feed");
        }
        break;
      case "followedMagazines":
        feedView.setViewName("followedMagazines");
        feedView.render();

        MagazineMruStore magazineMruStore =
            MagazineMruStore.getInstance(settings.getCountryCode());
        items = new ArrayList<>(magazineMruStore.getRecentItems());

        if (ListUtils.isNotEmpty(items)) {
          showItems(items);
        } else {
          feedView.setShowAdd(false);
          feedView.showMessage(
              "Follow Magazines to see stories added by your friends in your Social feed");
        }
        break;
    }
  }

  private void showItems(List<Object> items) {
    BaseFeedItem baseFeedItem = new BaseFeedItem();
    baseFeedItem.setTitle("viewMore");
    baseFeedItem.setName("Manage");

    // The view is clamped to five entries; for example 8 items give indexes 0 to 4 and 3 items
    // give all 3. Adding through the view inserts "Manage" right after them, so the card shows 6
    // or 4 entries. Empty lists never get here.
    List<Object> shownItems = items.subList(0, Math.min(items.size(), 5));
    shownItems.add(baseFeedItem);
    feedView.showItems(shownItems);
  }
}
