package com.pelneto.listeners;

/**
 * Start and stop callbacks, named onStart2 and onStop2.
 */
public interface StateListener {
    public void onStart2();
    public void onStop2();
}
