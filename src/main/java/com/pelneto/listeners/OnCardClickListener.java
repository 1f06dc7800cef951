/*
 * Callbacks for a card at a list position being clicked, followed or unfollowed.
 */
package com.pelneto.listeners;

import android.view.View;

public interface OnCardClickListener {

    void onCardClick(int position, View view);

    void onFollowed(int position);

    void onUnFollowed(int position);
}
