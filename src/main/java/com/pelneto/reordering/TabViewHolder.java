/*
 * Binds one reorderable tab row: it finds the row's name text, reorder icon and wrapper, colors
 * the text and icon for the light or dark theme once in the constructor, and reports taps on the
 * wrapper to an ItemClickListener with the row's adapter position.
 */
package com.pelneto.reordering;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.listeners.ItemClickListener;

public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ItemClickListener listener;
    boolean darkTheme = false;

    ImageView reorderIcon;
    TextView nameView;
    LinearLayout container;

    public TabViewHolder(View itemView, @NonNull ItemClickListener listener, boolean darkTheme) {
        super(itemView);

        this.listener = listener;
        this.darkTheme = darkTheme;

        LinearLayout tabsContainer = (LinearLayout) itemView.findViewById(R.id.tabs_wrapper);
        ImageView selectionIdentifier = (ImageView) itemView.findViewById(R.id.tabSelection_identifier);
        nameView = (TextView) itemView.findViewById(R.id.textview_name);
        reorderIcon = (ImageView) itemView.findViewById(R.id.imageview_reorder);
        // container must be set before applyTheme runs, because applyTheme reads its context for
        // the colors.
        container = tabsContainer;

        tabsContainer.setOnClickListener(this);

        applyTheme();
    }

    private void applyTheme() {
        // Tint the name and reorder icon for the current theme
        int textColorID = 0;
        int drawableColorID = 0;
        if (darkTheme) {
            textColorID =  ContextCompat.getColor(container.getContext(), R.color.list_source_text_dark);
            drawableColorID = ContextCompat.getColor(container.getContext(), R.color.list_source_text_dark);
        } else {
            textColorID =  ContextCompat.getColor(container.getContext(), R.color.list_source_text_light);
            drawableColorID = ContextCompat.getColor(container.getContext(), R.color.list_source_text_light);
        }
        nameView.setTextColor(textColorID);
        // SRC_ATOP paints the color over the icon's visible pixels and keeps its shape and
        // transparency; the text and the icon share one color resource per theme.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(drawableColorID, PorterDuff.Mode.SRC_ATOP);
        reorderIcon.setColorFilter(filter);
    }

    @Override
    public void onClick(View v) {
        // Passes the position unchecked; it is RecyclerView.NO_POSITION when the holder is no
        // longer bound to an item.
        listener.onTabClick(getAdapterPosition(), v);
    }
}
