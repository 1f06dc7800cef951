/*
 * Shows a list of text pairs as tappable bubbles and tracks which are selected, keyed by each
 * pair's second value. Binding styles a bubble by whether its key is in the selected list. A tap
 * toggles the key, reports the tap to the fragment's ItemClickListener and restyles only that row.
 * When the owning fragment is a SearchResultsFragment, a tap that would select more than
 * maxSelections keys is refused with a toast.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.StringPair;
import com.pelneto.fragments.SearchResultsFragment;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.BubbleViewHolder> {

    private List<StringPair> items = new ArrayList<>();
    /**
     * Keys (second values) of the selected bubbles; setSelectedTags replaces this list and taps
     * change it in place.
     */
    private List<String> selectedTags = new ArrayList<>();
    Context context;
    ItemClickListener tagListener;
    private int maxSelections = 3;
    private Fragment fragment;

    public BubbleAdapter(Fragment mfragment, List<StringPair> items) {
        fragment = mfragment;
        context = fragment.getContext().getApplicationContext();
        this.items = items;
        // The fragment must implement ItemClickListener, or this cast throws ClassCastException.
        tagListener = (ItemClickListener) mfragment;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so a row's id belongs to its slot rather than to the pair shown in
        // it.
        return Integer.valueOf(pos).longValue();
    }


    public void setSelectedTags(List<String> tags) {
        // Keeps the caller's list itself, so later taps add to and remove from that same list. No
        // refresh is fired here, so rows already on screen restyle only when they are rebound.
        selectedTags = tags;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<StringPair> h) {
        // Any list that ListUtils does not report as non-empty is replaced by a fresh empty list,
        // so items is never null after this call.
        if (ListUtils.isNotEmpty(h)) {
            items = h;
            notifyDataSetChanged();
        } else {
            items = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(BubbleViewHolder holder, int pos) {
        StringPair item = items.get(pos);

        holder.bubbleText.setText(item.getFirst());
        holder.bubbleId.setText("@" + item.getSecond());
        updateBubbleStyle(holder, item.getSecond());

        // Under FlexboxLayoutManager a grow of 0 keeps each bubble at its own width instead of
        // stretching it to fill the rest of its line.
        if (holder.wrapper.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) holder.wrapper.getLayoutParams();
            lp.setFlexGrow(0);

        }

        holder.bubbleText.setTag(pos);
    }

    @Override
    public BubbleViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_text_with_id_view, parent, false);
        return new BubbleViewHolder(view);
    }


    private void updateBubbleStyle(BubbleViewHolder holder, String source) {
        // Both branches set the background and both text colours, so a recycled row never keeps
        // the look of the bubble it showed before.
        if (selectedTags.contains(source)) {
            holder.wrapper.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.follow_topic_selected));
            holder.bubbleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.White));
            holder.bubbleId.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.White));
        } else {
            holder.wrapper.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.follow_topic_default_light));
            holder.bubbleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.list_source_text_light));
            holder.bubbleId.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.list_source_text_light));
        }
    }

    public class BubbleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomTextView bubbleText;
        CustomTextView bubbleId;
        LinearLayout wrapper;

        public BubbleViewHolder(View view) {
            super(view);
            bubbleText = view.findViewById(R.id.bubbleTextView);
            bubbleId = view.findViewById(R.id.bubbleIdView);
            wrapper = view.findViewById(R.id.bubble_wrapper);
            wrapper.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bubble_wrapper: {

                    // The key is read from the adapter position at tap time, not from the position
                    // bound earlier.
                    String value = items.get(getAdapterPosition()).getSecond();
                    if (selectedTags.contains(value)) {
                        // The listener is told before the key leaves selectedTags, so during the
                        // callback the list still shows the tapped bubble as selected.
                        tagListener.onItemClick(getAdapterPosition(), v);
                        selectedTags.remove(value);
                        updateBubbleStyle(this, value);
                    } else {
                        if (fragment instanceof SearchResultsFragment) {
                            // With the limit of 3, tapping a fourth unselected bubble while three
                            // keys are selected shows the toast and returns before the listener is
                            // told or the list changes. Fragments of any other kind have no limit.
                            if (ListUtils.isNotEmpty(selectedTags) && selectedTags.size() >= maxSelections) {
                                ToastUtils.showSimpleToast(context, "Max Delegates support reached");
                                return;
                            }
                        }
                        tagListener.onItemClick(getAdapterPosition(), v);
                        selectedTags.add(value);
                        updateBubbleStyle(this, value);
                    }
                }
                break;
            }
        }
    }


}
