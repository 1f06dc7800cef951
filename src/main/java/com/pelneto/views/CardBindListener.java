/*
 * Single-method callback interface that hands a PostViewHolder to its implementer.
 */
package com.pelneto.views;

import com.pelneto.model.ui.PostViewHolder;

public interface CardBindListener {
    void onBind(PostViewHolder viewHolder);
}
