/*
 * Callback interface with separate notices for completion and for the ad being closed.
 */
package com.pelneto.listeners;

public interface AdListener2 {
    void onDone();
    void onAdClosed();
}
