package com.pelneto.listeners;

import com.pelneto.data.Post;

/**
 * This interface is used to notify the parent of selection
 */
public interface SelectionListener {
    /**
     * The selected post is passed up to the parent.
     */
    void onSelected(Post post);
}
