/*
 * Holder of a single listener interface; the private constructor stops the class itself from being
 * created.
 */
package com.pelneto.reordering;

/**
 * The search bar of the tab personalisation screen. Its callers use only its listener: the tab
 * type menu (TabTypeMenuListener) tells the screen which kind of tabs to offer.
 */
public final class MaterialSearchView {

    private MaterialSearchView() {
    }

    /** Receives the kind of tabs to offer: topics (0), sources (1) or magazines (2). */
    public interface TabSelectionListener {
        void setMode(int mode);
    }
}
