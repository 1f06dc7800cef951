/*
 * Callback told when something is shown or hidden.
 */
package com.pelneto.listeners;

public interface ViewListener {
    public void onShow();
    public void onHide();
}
