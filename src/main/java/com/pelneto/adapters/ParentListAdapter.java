/*
 * Keeps an in-memory list of JarItem entries for a RecyclerView in a fragment and wraps each row
 * in a ParentListHolder whose child view is replaced on every bind. The constructor casts the same
 * fragment to ErrorListener and to the card action handler, so the fragment must implement both.
 * indexOfId finds entries by name and supports single removal, bulk removal and the
 * replace-or-prepend logic of updateItems. A null entry stands for a placeholder, and when it is
 * the last row it is drawn as an empty spacer sized from the MyStoriesFragment header offset.
 */
package com.pelneto.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.CardType;
import com.pelneto.data.DisplayMode;
import com.pelneto.data.JarItem;
import com.pelneto.fragments.MyStoriesFragment;
import com.pelneto.listeners.ErrorListener;
import com.pelneto.model.ui.ParentListHolder;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.views.ArticleCardView;

import java.util.ArrayList;
import java.util.List;

public class ParentListAdapter extends RecyclerView.Adapter {
    private List<JarItem> items;
    private Fragment fragment;
    private ArticleCardView.CardActionsHandler cardActionsHandler;
    /**
     * Receives onError when a removal leaves the list empty.
     */
    ErrorListener listener;

    /**
     * Either cast throws ClassCastException here if the fragment lacks that interface; the result
     * of the settings lookup is not kept.
     */
    public ParentListAdapter(Fragment f){
        items = new ArrayList<>();
        fragment = f;
        this.listener = (ErrorListener)f;
        this.cardActionsHandler = (ArticleCardView.CardActionsHandler) fragment;
        SettingsModel.getInstance().getSettings();
    }

    /**
     * Removes the first entry whose name matches and calls onError if that empties the list; a
     * blank id or an id that is not found changes nothing and triggers no refresh.
     */
    public void removeItemById(String id) {
        if (StringUtils.isBlank(id)) {
            return;
        }
        int i = indexOfId(id);
        if (i >= 0 && i < items.size()) {
            items.remove(i);
            if (ListUtils.isEmpty(items)) {
                listener.onError();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list is ignored, so this cannot empty the adapter (clear() does that); the
     * list is copied into a new ArrayList, so later changes to the caller's list do not alter the
     * rows.
     */
    public void setItems(List<JarItem> items) {
        if (ListUtils.isEmpty(items)) return;
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void clear(){
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * True only for exactly one element that is null, meaning the list holds just a placeholder
     * row; an empty list returns false.
     */
    public boolean hasPlaceholderOnly() {
        if (isEmpty()) {
            return false;
        }
        if (items.size() == 1 && items.get(0) == null) {
            return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return ListUtils.isEmpty(items);
    }

    /**
     * The spacer height is the fragment's header offset, or 120dp when that offset is 0, with 10dp
     * top and bottom margins; the fragment must be a MyStoriesFragment or the cast fails.
     */
    private void bindPlaceholder(RecyclerView.ViewHolder vh) {
        if (vh == null) return;
        MyStoriesFragment f = (MyStoriesFragment) fragment;
        int adHeight = f != null ? f.getHeaderOffset(true) : 0;
        if (adHeight == 0) {
            adHeight = DimenUtils.dpToPx(f.getContext(), 120);
        }
        int verticalMargin = DimenUtils.dpToPx(f.getContext(), 10);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
        p.setMargins(0, verticalMargin, 0, verticalMargin);
        View placeholder = new View(fragment.getContext());
        placeholder.setLayoutParams(p);
        ParentListHolder plh = (ParentListHolder) vh;
        plh.setChildView(placeholder);
    }

    private int indexOfId(String id) {
        // index of the item with the given id, or -1
        if (ListUtils.isEmpty(items)) return -1;
        // Entries are compared by getName(), and null placeholders are skipped; if names repeat,
        // the first match wins.
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int i = 0;
        for (JarItem item : items) {
            if (item != null && id.equals(item.getName())) {
                return i;
            }
            i++;
        }
        return -1;
    }



    /**
     * Delegates by name, so the first entry with the same name is removed, which may not be this
     * instance.
     */
    public void removeItem(JarItem info) {
        if (ListUtils.isEmpty(items)) return;
        if (info == null) return;
        removeItemById(info.getName());
    }

    @Override
    @androidx.annotation.NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.parent_list_card_view, parent, false);
        ParentListHolder parentListHolder = new ParentListHolder(view,
                DisplayMode.LIST.getLabel());
        return parentListHolder;
    }

    /** Puts the stored copies of the given articles in place of the listed ones, or adds them. */
    public void updateItems(List<String> ids) {
        // Each loaded story overwrites an existing entry with the same name in place, or is
        // otherwise inserted at index 0; if ids [a, b] are both new, b ends up above a.
        List<JarItem> stories = com.pelneto.feed.FeedCacheUtil.loadStories(ids);
        if (ListUtils.isEmpty(stories)) return;
        for (JarItem story : stories) {
            if (story == null) continue;
            int i = indexOfId(story.getName());
            if (i >= 0) items.set(i, story);
            else items.add(0, story);
        }
        notifyDataSetChanged();
    }

    /**
     * Each id is removed in turn, so notifyDataSetChanged runs once per id that is removed, and
     * onError can fire when the last entry goes.
     */
    public void removeItems(List<String> ids) {
        if (ListUtils.isEmpty(ids)) return;
        for (String id : ids) {
            removeItemById(id);
        }
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        JarItem item = items.get(position);
        // A null entry that is not the last row binds nothing and leaves whatever child view the
        // recycled holder already had.
        if (item == null) {
            /*
             * Placeholder at the end of the list
             */
            if (position == items.size() - 1) {
                bindPlaceholder(holder);
            }
            return;
        }
        // A slug equal to the JRN_PHOTO card type name, ignoring case, selects JRN_VIEW_TYPE;
        // every other slug, including a blank one, keeps the article type.
        int type = ArticleCardView.ARTICLE_VIEW_TYPE;
        if (item != null && StringUtils.isNotBlank(item.getSlug())) {
            if (item.getSlug().equalsIgnoreCase(CardType.JRN_PHOTO.name())) {
                type = ArticleCardView.JRN_VIEW_TYPE;
            }
        }
        // A new card view is built on every bind and installed as the holder's child; cards are
        // not reused.
        ArticleCardView card = new ArticleCardView(fragment.getContext(), type);
        card.setCardActionsHandler(cardActionsHandler);
        card.bind(item, position); // bind the jar item to the view
        ParentListHolder plh = (ParentListHolder) holder;
        plh.setChildView(card);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it changes whenever rows are inserted or removed
        // above.
        return i;
    }
}
