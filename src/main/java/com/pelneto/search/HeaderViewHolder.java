/*
 * Holds the header row of a RecyclerView list. The constructor finds the headerTitle view and
 * styles it once, and bind later sets its text. Because the colours and text size are applied only
 * in the constructor, a change to night mode or to the screen-size check affects new holders only,
 * not ones already created.
 */
package com.pelneto.search;

import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.util.DimenUtils;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    CustomTextView titleView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (CustomTextView) itemView.findViewById(R.id.headerTitle);
        applyTheme();
    }

    /**
     * Night mode gives white text on black and day mode gives black on white. DimenUtils'
     * large-screen check picks 19sp text, and every other screen gets 18sp.
     */
    private void applyTheme() {
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.White));
            titleView.setBackgroundColor(ContextCompat.getColor(titleView.getContext(), R.color.Black));
        } else {
            titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.Black));
            titleView.setBackgroundColor(ContextCompat.getColor(titleView.getContext(), R.color.White));
        }
        if (DimenUtils.getInstance(titleView.getContext()).isLargeScreen()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        }
    }

    /**
     * Any object that is not a BaseFeedItem, null included, leaves the title's previous text in
     * place. A recycled holder can therefore keep showing an earlier header.
     */
    public void bind(Object obj) {
        if (obj instanceof BaseFeedItem) {
            BaseFeedItem section = (BaseFeedItem) obj;
            titleView.setText(section.getSubtitle());
        }
    }


}
