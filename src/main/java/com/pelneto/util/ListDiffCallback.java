/*
 * Gives DiffUtil the sizes and item comparisons of two post lists so that only changed rows are
 * updated; a null list counts as empty.
 */
package com.pelneto.util;

import androidx.recyclerview.widget.DiffUtil;

import com.pelneto.data.Post;

import java.util.List;

/**
 * Compares two lists of posts for DiffUtil: the same post id is the same item.
 */
public class ListDiffCallback extends DiffUtil.Callback {

    private final List<Post> oldList;
    private final List<Post> newList;

    public ListDiffCallback(List<Post> oldList, List<Post> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        String oldId = oldList.get(oldPosition).getPostId();
        // A post without an id never matches, so DiffUtil treats it as removed and reinserted
        // rather than changed.
        return oldId != null && oldId.equals(newList.get(newPosition).getPostId());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame matched; equality comes from
        // Post.equals.
        return oldList.get(oldPosition).equals(newList.get(newPosition));
    }
}
