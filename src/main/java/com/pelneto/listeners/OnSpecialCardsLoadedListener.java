/*
 * Callback that receives a SpecialCards object once it has been loaded.
 */
package com.pelneto.listeners;

import com.pelneto.data.SpecialCards;

public interface OnSpecialCardsLoadedListener {

    public void OnSpecialCardsLoaded(SpecialCards specialCards);
}
