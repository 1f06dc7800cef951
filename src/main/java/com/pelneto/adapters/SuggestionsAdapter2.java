/*
 * A RecyclerView adapter for location search suggestions, in which a null entry is drawn as a
 * loading spinner row and any other entry as a suggestion card. setItems replaces the list, marks
 * a highlighted item and rebuilds an id-to-position map. appendItems first drops nulls already in
 * the list and then adds the new entries. Cards draw a coloured letter avatar and take colours
 * from the full-screen setting. Clicks on a card go to the owning fragment as its
 * ItemClickListener, with the holder's adapter position.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.Language;
import com.pelneto.data.Settings;
import com.pelneto.fragments.LocationSearchFragment;
import com.pelneto.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestionsAdapter2 extends RecyclerView.Adapter {

    Context context;
    List<BaseFeedItem> items = new ArrayList();
    ItemClickListener listener;
    /**
     * Maps an item id to its position; only setItems fills it.
     */
    Map<String, Integer> indexById = new HashMap<String, Integer>();

    private void buildIndex(List<BaseFeedItem> items) {
        // A null list leaves the old map in place; null entries are skipped, and for duplicate ids
        // the later index wins because put overwrites.
        if (items == null)
            return;

        indexById = new HashMap<String, Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null)
                continue;

            String id = items.get(i).getId();
            indexById.put(id, i);
        }
    }

    public SuggestionsAdapter2(LocationSearchFragment activity) {
        // Holds the application context instead of the fragment's; the fragment itself receives
        // item clicks.
        context = activity.getContext().getApplicationContext();
        listener = activity;

        int mNormalColor = ContextCompat.getColor(context, R.color.light_gray);
        PorterDuffColorFilter noFilter = new PorterDuffColorFilter(mNormalColor, PorterDuff.Mode.SRC_ATOP);

        mNormalColor = ContextCompat.getColor(context, R.color.primaryColor);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(mNormalColor, PorterDuff.Mode.SRC_ATOP);
        // Ids are positions (see getItemId), so an id names a slot, not an item.
        setHasStableIds(true);
    }

    // Marks the second suggestion as selected for English settings with a locale set.
    public void applyHighlight(List<BaseFeedItem> items) {
        Settings settings = SettingsModel.getInstance().getSettings();
        if (settings.getCountryCode().equalsIgnoreCase("en") && !TextUtils.isEmpty(settings.getLocale())) {
            // With fewer than two items, or a null second item, nothing is marked.
            if (items.size() < 2 || items.get(1) == null)
                return;
            items.get(1).setSelected(true);
        }
    }

    public void appendItems(List<BaseFeedItem> items) {
        // Makes sure a list exists even when nothing is appended.
        if (this.items == null)
            this.items = new ArrayList<>();

        if (items != null) {
            // Existing nulls, such as a loading row, are dropped before appending: [a, b, null]
            // plus [c] gives [a, b, c]; nulls in the incoming list are kept and show as loading
            // rows.
            this.items = nonNullCopy();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<BaseFeedItem> items) {
        // Null or empty input is ignored, and the current list stays on screen.
        if (items == null || items.isEmpty())
            return;
        // The highlight is applied to the incoming list before it becomes the adapter's list; the
        // list is kept, not copied.
        applyHighlight(items);
        this.items = items;
        buildIndex(this.items);
        notifyDataSetChanged();
    }

    public List<BaseFeedItem> nonNullCopy() {
        List<BaseFeedItem> nonNullItems = new ArrayList();
        for (BaseFeedItem item : items) {
            if (item != null)
                nonNullItems.add(item);
        }
        return nonNullItems;
    }

    public BaseFeedItem getItem(int position) {
        // A negative position, such as the -1 RecyclerView reports for a holder with no position,
        // returns null; a position at or past the end throws from List.get.
        if (position < 0)
            return null;

        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading placeholders (type 0); real items are type 1.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_list_cards, parent, false);
            viewHolder = new SuggestionViewHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent,
                    false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseFeedItem item = items.get(position);

        if (holder instanceof SuggestionViewHolder) {
            SuggestionViewHolder h = ((SuggestionViewHolder) holder);

            boolean fullScreen = SettingsModel.getInstance().getSettings().isFullScreen();
            // titleView shows the item's subtitle and subtitleView shows its title; subtitleView
            // is hidden when the title is empty.
            h.titleView.setText(item.getSubtitle());

            String titleText = item.getTitle();
            if (!TextUtils.isEmpty(titleText)) {
                h.subtitleView.setTypeface(Language.ENGLISH.getCode());
                h.subtitleView.setText(item.getTitle());
                h.subtitleView.setVisibility(View.VISIBLE);
            } else {
                h.subtitleView.setVisibility(View.GONE);
            }

            String text = item.getSubtitle();
            // The subtitle must not be empty. A leading "#" is skipped, so "#news" gives 'n', and
            // a lone "#" keeps the "#".
            char alphabetText = text.charAt(0);
            if (text.startsWith("#") && text.length() > 1)
                alphabetText = text.charAt(1);

            // The avatar colour comes from the palette by row position, so it belongs to the slot,
            // not to the item.
            CharacterDrawable drawable = new CharacterDrawable(
                    String.valueOf(alphabetText), Color
                    .parseColor(
                            ColorPalette.getColor(position)
                    ));

            h.leftImage.setBackground(drawable);

            // Clears the background drawable; text and divider colours follow full-screen mode.
            h.card.setBackground(null);
            if (fullScreen) {
                h.titleView.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_dark));
                h.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_dark));
                h.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.list_divider_dark));
            } else {
                h.titleView.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_light));
                h.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.card_text_color_light));
                h.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.list_divider_light));
            }

        } else {
            //showing progress view holder
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * An inner class, so the click handler can reach the adapter's listener; only the card is
     * clickable, and the overlay and right images are always hidden.
     */
    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View divider;
        public ImageView leftImage;
        public ImageView overlayImage;
        public ImageView rightImage;
        public CustomTextView titleView;
        public CustomTextView subtitleView;
        public ConstraintLayout card;

        public SuggestionViewHolder(View view) {
            super(view);

            divider = (View) view.findViewById(R.id.list_divider);

            card = (ConstraintLayout) view.findViewById(R.id.topicCard);
            card.setOnClickListener(this);

            LinearLayout titleContainer = (LinearLayout) view.findViewById(R.id.title_container);

            titleView = (CustomTextView) view.findViewById(R.id.list_text);
            subtitleView = (CustomTextView) view.findViewById(R.id.list_sub_text);
            leftImage = (ImageView) view.findViewById(R.id.list_left_image);
            overlayImage = (ImageView) view.findViewById(R.id.video_image_overlay);
            overlayImage.setVisibility(View.GONE);
            rightImage = (ImageView) view.findViewById(R.id.list_right_image);
            rightImage.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.topicCard) {
                // getAdapterPosition can be -1 if the item was removed before the click is
                // handled; getItem returns null for such a position.
                listener.onItemClick(getAdapterPosition(), view);
            }
        }
    }
}
