/*
 * View holder whose frame shows exactly one child at a time; setCard also keeps the card so
 * setActivity can reach it.
 */
package com.pelneto.model.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.views.FeedCardView;

/**
 * List row (parent_card_view / parent_list_card_view) whose content is a view made for each bind:
 * a feed card or another child view goes into its child_card_content frame, replacing the last.
 */
public class ParentListHolder extends RecyclerView.ViewHolder {

    private final FrameLayout content;
    private FeedCardView card;

    public ParentListHolder(View view, String listStyle) {
        this(view, listStyle, -1);
    }

    /** The list style and view type only tell rows apart; the content comes with each bind. */
    public ParentListHolder(View view, String listStyle, int viewType) {
        super(view);
        this.content = view.findViewById(R.id.child_card_content);
    }

    public void setChildView(View child) {
        // Clearing first keeps a single child when the row is bound again.
        content.removeAllViews();
        // Android refuses to add a view that still has a parent (IllegalStateException), so a
        // child reused from another row is detached from it first.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        content.addView(child);
    }

    public void setCard(FeedCardView card) {
        this.card = card;
        setChildView(card);
    }

    public void setActivity(AppCompatActivity activity) {
        // If no card has been set yet, the activity is not passed on.
        if (card != null) card.setActivity(activity);
    }
}
