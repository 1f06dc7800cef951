/*
 * A process-wide static list of tab-change listeners. Screens register and unregister themselves
 * with it, and notifyTabChanged calls each of them in turn on the caller's thread.
 */
package com.pelneto.activities.ui.tabs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that follow the home tabs that another tab was selected.
 */
public class TabEvents {

    public interface TabChangeListener {
        void onTabChanged();
    }

    /**
     * Static, so a listener stays referenced until it is removed. Copy-on-write, so a listener may
     * add or remove listeners during notification without breaking the loop. Adding the same
     * listener twice makes it be called twice.
     */
    private static final List<TabChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(TabChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(TabChangeListener listener) {
        listeners.remove(listener);
    }

    public static void notifyTabChanged() {
        // Iterates over a snapshot taken when the loop starts, so listeners added during the loop
        // are not called in this round.
        for (TabChangeListener listener : listeners) {
            listener.onTabChanged();
        }
    }
}
