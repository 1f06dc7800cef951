/*
 * Shows selectable tag bubbles in a RecyclerView, typically laid out by a FlexboxLayoutManager,
 * and keeps a list of selected tag names. Each tap on a bubble notifies the owning fragment, then
 * adds or removes the tag's name in that list and restyles the bubble at once. Selection is
 * matched by the pair's first string, which is also the shown text. Adding a tag is refused with a
 * toast when the fragment is a MagazineSearchFragment that already has maxTags selected.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.StringPair;
import com.pelneto.fragments.MagazineSearchFragment;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.BubbleHolder> {

    private Fragment fragment;
    private List<StringPair> tags = new ArrayList<>();
    /**
     * Stored by reference, so taps add to and remove from the caller's own list passed to
     * setSelectedTags.
     */
    private List<String> selectedTags = new ArrayList<>();

    ItemClickListener listener;
    Context context;
    /**
     * The cap applies only when the fragment is a MagazineSearchFragment.
     */
    private int maxTags = 1000;

    public TagsAdapter(Fragment fragment, List<StringPair> tags) {
        this.fragment = fragment;
        this.context = fragment.getContext().getApplicationContext();
        this.tags = tags;
        // The fragment must implement ItemClickListener, or this cast throws ClassCastException.
        this.listener = (ItemClickListener) fragment;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return Integer.valueOf(position).longValue();
    }

    /**
     * No refresh is triggered; bubbles show the new selection only when next bound.
     */
    public void setSelectedTags(List<String> tags) {
        this.selectedTags = tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * A null or empty list is ignored, so tags cannot be cleared through this method.
     */
    public void setTags(List<StringPair> tags) {
        if (ListUtils.isNotEmpty(tags)) {
            this.tags = tags;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(BubbleHolder viewHolder, int i) {
        StringPair pair = tags.get(i);
        viewHolder.bubbleText.setText(pair.getFirst());
        applyBubbleStyle(viewHolder, pair.getFirst());
        if (viewHolder.bubbleText.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams flexboxLp = (FlexboxLayoutManager.LayoutParams) viewHolder.bubbleText.getLayoutParams();
            // Grow 0 keeps each bubble at its content width instead of stretching to fill the flex
            // line.
            flexboxLp.setFlexGrow(0);
        }
        viewHolder.bubbleText.setTag(i);
    }

    @Override
    public BubbleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bubble_text_view, parent, false);
        return new BubbleHolder(view);
    }

    /**
     * Tags sharing the same first string share one selected state.
     */
    private void applyBubbleStyle(BubbleHolder holder, String currentItem) {
        if (selectedTags.contains(currentItem)) {
            holder.bubbleText.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.follow_topic_selected));
            holder.bubbleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.White));
        } else {
            holder.bubbleText.setBackground(ContextCompat.getDrawable(fragment.getContext(), R.drawable.follow_topic_default_light));
            holder.bubbleText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.list_source_text_light));
        }
    }

    public class BubbleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView bubbleText;

        public BubbleHolder(View itemView) {
            super(itemView);
            bubbleText = itemView.findViewById(R.id.bubbleTextView);
            bubbleText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bubbleTextView:
                    // NO_POSITION occurs while the holder is detached or the data is being
                    // updated, so the tap is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        break;
                    }
                    String currentItem = tags.get(getAdapterPosition()).getFirst();

                    if (selectedTags.contains(currentItem)) {
                        // The listener is called before the selection changes, so it still sees
                        // the tag as selected.
                        listener.onItemClick(getAdapterPosition(), v);
                        selectedTags.remove(currentItem);
                        applyBubbleStyle(this, currentItem);
                    } else if (fragment instanceof MagazineSearchFragment && ListUtils.isNotEmpty(selectedTags) && selectedTags.size() >= maxTags) {
                        ToastUtils.showSimpleToast(context, "Max Tags support reached");
                    } else {
                        listener.onItemClick(getAdapterPosition(), v);
                        selectedTags.add(currentItem);
                        applyBubbleStyle(this, currentItem);
                    }
                    break;
            }
        }
    }
}
