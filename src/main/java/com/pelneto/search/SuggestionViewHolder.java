/*
 * Hosts a HorizontalFeedCard inside the child_card_content frame of a suggestion row, with its
 * show-more and add controls turned off. bindSection passes the MyInterestsFragment in as the
 * card's listener. bind picks a suggestion source from the item's title and fills the card from
 * it. Each bind creates a new provider and reads it on the calling thread, so the card shows
 * whatever that cache holds at that moment.
 */
package com.pelneto.search;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.util.ListUtils;
import com.pelneto.views.HorizontalFeedCard;

import java.util.ArrayList;
import java.util.List;

public class SuggestionViewHolder extends RecyclerView.ViewHolder {

    HorizontalFeedCard cardView;

    public SuggestionViewHolder(View itemView) {
        super(itemView);
        FrameLayout mLayout = itemView.findViewById(R.id.child_card_content);
        // The card is built in code and added once per holder. Recycled holders reuse the same
        // card.
        cardView = new HorizontalFeedCard(mLayout.getContext());
        cardView.setShowMore(false);
        cardView.setShowAdd(false);
        mLayout.addView(cardView);
    }

    public void bindSection(MyInterestsFragment listener) {
        cardView.setListener(listener);
    }

    public void bind(Object obj) {
        if (obj instanceof BaseFeedItem) {
            BaseFeedItem section = (BaseFeedItem) obj;
            List<Object> list = null;
            // The heading is set and the card rendered before the switch. Both therefore happen
            // even when the title matches none of the cases and no items are shown.
            cardView.setHeading(section.getSubtitle());
            cardView.render();
            switch (section.getTitle()) {
                case "topicSuggestions":
                    cardView.setViewName("topicSuggestions");
                    TopicSuggestions topics = new TopicSuggestions();
                    // Topics come from getTopicList, which reads the secondaryIds of
                    // TopicSuggestions and not its first data-store page.
                    list = new ArrayList<Object>(topics.getTopicList());
                    if (ListUtils.isNotEmpty(list)) {
                        cardView.showItems(list);
                    } else {
                        // An empty source hides the card with GONE instead of showing an empty
                        // row.
                        cardView.setVisibility(View.GONE);
                    }
                    break;
                case "peopleSuggestions":
                    cardView.setViewName("peopleSuggestions");
                    AuthorSuggestionsProvider authors = new AuthorSuggestionsProvider();
                    list = new ArrayList<Object>(authors.getSuggestions());
                    if (ListUtils.isNotEmpty(list)) {
                        cardView.showItems(list);
                    } else {
                        cardView.setVisibility(View.GONE);
                    }
                    break;
                case "magazinesSuggestions":
                    // The magazines case reports the same view name as the sources case.
                    cardView.setViewName("sourcesSuggestions");
                    MagazineSuggestionsCache magazineCache = new MagazineSuggestionsCache();
                    list = new ArrayList<Object>(magazineCache.getSuggestions());
                    if (ListUtils.isNotEmpty(list)) {
                        cardView.showItems(list);
                    } else {
                        cardView.setVisibility(View.GONE);
                    }
                    break;
                case "sourcesSuggestions":
                    cardView.setViewName("sourcesSuggestions");
                    // Sources come from getSuggestionsList, which reads secondaryIds and not page
                    // 1 of the data store.
                    SourceSuggestions suggs = new SourceSuggestions();
                    list = new ArrayList<Object>(suggs.getSuggestionsList());
                    if (ListUtils.isNotEmpty(list)) {
                        cardView.showItems(list);
                    } else {
                        cardView.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    }


}
