/*
 * Shows tabs as text bubbles in a flex layout and lets the user toggle them on and off. Each
 * bubble's look depends on whether its display name is in selectedTabs, so a selection persists
 * across setItems calls for any tab with the same name. Tapping a bubble adds or removes it,
 * restyles that bubble, shows a toast and logs an analytics event; additions stop once maxTabs is
 * reached. The fragment reads the live selection map to put picked tabs first when it rebuilds the
 * list.
 */
package com.pelneto.reordering;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.Tab;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TopicBubbleAdapter extends RecyclerView.Adapter<TopicBubbleAdapter.BubbleViewHolder>
{
    private List<Tab> items;
    private Context context;
    private boolean darkTheme = false;

    private String analyticsSource = AnalyticsEvents.Screen.personalizeTabsView.getViewName();

    // Selected tabs keyed by display name
    private LinkedHashMap<String, Tab> selectedTabs = new LinkedHashMap<>();

    /**
     * Cap on selections made here. reduceMaxTabs subtracts tabs picked earlier, so the cap can
     * reach zero or go below it, and then every add is refused.
     */
    private int maxTabs = 15;

    public TopicBubbleAdapter(AppCompatActivity context) {
        this.context = context;
    }

    /**
     * Copy of the selections in the order they were picked; changing the copy leaves the adapter
     * untouched.
     */
    public List<Tab> getSelectedTabs() {
        List<Tab> tabs = new ArrayList<>();
        tabs.addAll(selectedTabs.values());
        return tabs;
    }

    public Tab getTab(int position) {
        // Returns null before any items are set or when the list is empty; other out-of-range
        // positions throw from the list.
        if (ListUtils.isEmpty(items)) {
            return null;
        }

        return items.get(position);
    }

    public void reduceMaxTabs(int total) {
        maxTabs -= total;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items shift.
        return Integer.valueOf(position).longValue();
    }

    public LinkedHashMap<String, Tab> getSelectedTabsMap() {
        // Returns the live map, not a copy; the fragment iterates it to order the list.
        return selectedTabs;
    }

    @Override
    public void onBindViewHolder(@NonNull BubbleViewHolder holder, int position) {
        Tab row = items.get(position);
        String value = row.getDisplayName(context);

        // Types are compared ignoring case. Sources get an italic "(source)" suffix at 12dp, and
        // magazine tabs get an italic "(magazine)" suffix.
        if(row.getType().equalsIgnoreCase("source")) {
            SpannableString suffix = new SpannableString(" (source)");
            suffix.setSpan(new StyleSpan(Typeface.ITALIC), 0, suffix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            suffix.setSpan(new AbsoluteSizeSpan(12, true), 0, suffix.length(), 0);
            holder.textView.setText(TextUtils.concat(value, suffix));
        } else if(row.getType().equalsIgnoreCase("mzP")) {
            SpannableString suffix = new SpannableString(" (magazine)");
            suffix.setSpan(new StyleSpan(Typeface.ITALIC), 0, suffix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            suffix.setSpan(new AbsoluteSizeSpan(12, true), 0, suffix.length(), 0);
            holder.textView.setText(TextUtils.concat(value, suffix));
        } else {
            holder.textView.setText(value);
        }

        // The style lookup uses getDisplayName, the same key onClick stores selections under.
        updateTabStyle(holder, value);
        if (holder.textView.getLayoutParams() != null && holder.textView.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams layoutParams =
                    (FlexboxLayoutManager.LayoutParams) holder.textView.getLayoutParams();
            // A flex grow of 0 keeps each bubble at its text width instead of stretching it to
            // fill the row.
            layoutParams.setFlexGrow(0);
        }

        holder.textView.setTag(position);
    }

    @NonNull
    @Override
    public BubbleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_text_view, parent, false);
        BubbleViewHolder vh = new BubbleViewHolder(v);
        return vh;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    private void updateTabStyle(BubbleViewHolder holder, String tabName) {
        // Selected styling wins over the theme, so a selected bubble looks the same in light and
        // dark modes.
        if (selectedTabs.containsKey(tabName)) {
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.follow_topic_selected));
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.White));
        } else if (darkTheme) {
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.trends_background_default_dark));
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.list_source_text_dark));
        } else {
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.trends_background_default_light));
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.list_source_text_light));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<Tab> items) {
        // Replaces the list and rebinds every row; selections are kept because they are keyed by
        // name.
        this.items = items;
        notifyDataSetChanged();
    }

    public class BubbleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView textView;

        public BubbleViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (CustomTextView) itemView.findViewById(R.id.bubbleTextView);

            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.bubbleTextView)
            {
                int position = getAdapterPosition();
                // A holder that is being removed has no position, so the tap is ignored instead of
                // reading the wrong item.
                if (position == RecyclerView.NO_POSITION)
                    return;

                Tab tab = items.get(position);
                String name = tab.getDisplayName(context);

                // A second tap on a selected name removes it, even when the cap is reached.
                if (selectedTabs.containsKey(name)) {
                    selectedTabs.remove(name);
                    updateTabStyle(this, name);
                    ToastUtils.showSimpleToast(context, name + " removed");
                    Analytics.getInstance().logEvent(AnalyticsEvents.tabSelectionEvent(false, analyticsSource, name));
                } else {
                    // With a cap of 11 after 4 earlier picks and 11 already selected here, the
                    // next add only shows the limit toast.
                    if (selectedTabs.size() < maxTabs) {
                        selectedTabs.put(name, items.get(position));
                        updateTabStyle(this, name);
                        ToastUtils.showSimpleToast(context, name + " added");
                        Analytics.getInstance().logEvent(AnalyticsEvents.tabSelectionEvent(true, analyticsSource, name));
                    } else {
                        ToastUtils.showSimpleToast(context, "Max tabs support reached");
                    }
                }
            }
        }
    }
}
