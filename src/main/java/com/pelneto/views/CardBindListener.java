package com.pelneto.views;

/**
 * Called when a card view holder is bound.
 */
public interface CardBindListener {
    void onBind(CardViewHolder viewHolder);
}
