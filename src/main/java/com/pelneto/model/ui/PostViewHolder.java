/*
 * Feed view holder that builds one card for its view type in the constructor and places it in the
 * row's frame. From then on it only forwards settings and bind calls to that card. RecyclerView
 * reuses holders per view type, so a reused row always has a card of the matching kind, and a bind
 * changes only data, never the card.
 */
package com.pelneto.model.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.data.Post;
import com.pelneto.views.BuzzCardView;
import com.pelneto.views.FeedCardView;
import com.pelneto.views.FeedCardView2;
import com.pelneto.views.FollowingCardView;
import com.pelneto.views.HorizontalFeedCard;
import com.pelneto.views.ListNotificationsCardView;
import com.pelneto.views.NotificationCardView;
import com.pelneto.views.PhotoCardView;
import com.pelneto.views.ProgressCardView;
import com.pelneto.views.VideoCardView;
import com.pelneto.views.VideoPostCardView;
import com.pelneto.views.WebCardView;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.List;

/**
 * Feed row that keeps one card of its view type (FeedAdapter.getItemViewType) in its
 * child_card_content frame and binds each post to it: list news cards (0, top-news layout 1,
 * imageless 2), videos (3, list videos 5), notification rows (6, a follow 7, other actions 8 and
 * 9, shared 18), social posts (10, 11), the horizontal blocks (13 to 16, 20), web cards (17), the
 * load-more card (19) and photos (21).
 */
public class PostViewHolder extends RecyclerView.ViewHolder {

    private final FeedCardView card;
    private String postId;

    public PostViewHolder(View view, AppCompatActivity activity, String listStyle, int viewType) {
        super(view);
        // The card exists before setActivity and before it joins the frame, so every later forward
        // has a target.
        card = createCard(view.getContext(), viewType);
        card.setActivity(activity);
        FrameLayout content = view.findViewById(R.id.child_card_content);
        // The row layout must contain child_card_content; the card is added once and stays for the
        // holder's life.
        content.addView(card);
    }

    private static FeedCardView createCard(Context context, int viewType) {
        // Example: viewType 14 gives HorizontalFeedCard(context, 14), which receives the type,
        // while 8, 9 and 18 share NotificationCardView. Any type not listed, such as 0, 4 or 12,
        // falls to FeedCardView2(context, 0).
        switch (viewType) {
            case 1:
                return new FeedCardView2(context, 1);
            case 2:
                return new FeedCardView2(context, 0, true);
            case 3:
                return new VideoPostCardView(context);
            case 5:
                return new VideoCardView(context);
            case 6:
                return new ListNotificationsCardView(context);
            case 7:
                return new FollowingCardView(context);
            case 8:
            case 9:
            case 18:
                return new NotificationCardView(context);
            case 10:
            case 11:
                return new BuzzCardView(context, 0, false);
            case 13:
            case 14:
            case 15:
            case 16:
            case 20:
                return new HorizontalFeedCard(context, viewType);
            case 17:
                return new WebCardView(context);
            case 19:
                return new ProgressCardView(context);
            case 21:
                return new PhotoCardView(context);
            default:
                return new FeedCardView2(context, 0);
        }
    }

    public void setFeedActionsHandler(FeedActionsHandler handler) {
        card.setFeedActionsHandler(handler);
    }

    public void setNightMode(boolean nightMode) {
        card.setNightMode(nightMode);
    }

    public void setPageType(String pageType) {
        card.setPageType(pageType);
    }

    /** Cards share to WhatsApp directly (their compact button row) when it is installed. */
    public void setWhatsAppInstalled(boolean installed) {
        card.setCompact(installed);
    }

    public void setFullscreen(boolean fullscreen) {
        // Fullscreen is passed to the card as its highlighted state.
        card.setHighlighted(fullscreen);
    }

    /** On the user's own saved or magazine stories the card shows its edit state. */
    public void setFavouriteMode(boolean favouriteMode) {
        card.onVisibilityChanged(favouriteMode);
    }

    public void setEnabled(boolean enabled) {
        // Enabled is passed to the card as its expandable state.
        card.setExpandable(enabled);
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void bindPost(Post post, int position) {
        // The position goes along with the post, so the card knows its place in the list.
        card.bindPost(post, position);
    }

    /** The posts that follow this one; the card loads their images ahead. */
    public void setRelatedItems(List<Post> related, boolean headers, boolean cards, boolean expanded) {
        card.setItems(related, headers, cards, expanded);
    }

    /** The card, whose share button animates (onDetach) on the first visible card. */
    public FeedCardView getShareView() {
        return card;
    }

    public void onRecycle() {
        // Passes the recycle on to the card, which holds this row's displayed content.
        card.onRecycle();
    }
}
