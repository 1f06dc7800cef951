/*
 * Shows a grid of topic cards built from StringPair items, using the first value as the text and
 * passing the second to setTypeface. Taps go to the fragment as ItemClickListener.onItemClick with
 * the adapter position. Styling is fixed when a holder is created, and binding only sets the text
 * and typeface.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.StringPair;
import com.pelneto.listeners.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TopicGridAdapter extends RecyclerView.Adapter<TopicGridAdapter.TopicViewHolder> {

    /**
     * Application context, used only to resolve colours.
     */
    Context context;
    List<StringPair> items = new ArrayList<>();
    ItemClickListener listener;

    /**
     * When true, the last item is left out of the count, e.g. 9 items show 8; while it is true the
     * list must hold at least one item.
     */
    public boolean hideLastItem = true;

    public TopicGridAdapter(Fragment fragment, List<StringPair> items) {
        context = fragment.getContext().getApplicationContext();
        this.items = items;
        // The fragment must implement ItemClickListener, or the cast throws ClassCastException.
        listener = (ItemClickListener) fragment;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if(hideLastItem) {
            return items.size() - 1;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return new Integer(position).longValue();
    }

    public StringPair getItem(int position) {
        return items.get(position);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_card, parent, false);
        TopicViewHolder holder = new TopicViewHolder(view);
        holder.topicName.setBackgroundResource(R.drawable.card_background);
        holder.topicName.setTextColor(ContextCompat.getColor(context, R.color.Black));
        holder.topicName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

        holder.languageCardView.setBackground(null);
        holder.languageCardView.setBackgroundColor(ContextCompat.getColor(context, R.color.White));
        return holder;
    }

    @Override
    public void onBindViewHolder(TopicGridAdapter.TopicViewHolder holder, int position) {
        StringPair item = items.get(position);
        holder.topicName.setTypeface(item.getSecond());
        holder.topicName.setText(item.getFirst());
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public CustomTextView topicName;

        public LinearLayout languageCardView;

        public TopicViewHolder(View view) {
            super(view);
            languageCardView = (LinearLayout) view.findViewById(R.id.languageCard);

            topicName = (CustomTextView) view.findViewById(R.id.topicCardName);

            languageCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.languageCard:
                    // The tap on the card first runs the topic text view's own click handling,
                    // then the listener is told.
                    this.topicName.performClick();
                    listener.onItemClick(getAdapterPosition(), view);
                    break;
            }
        }
    }
}
