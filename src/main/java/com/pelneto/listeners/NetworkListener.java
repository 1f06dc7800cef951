/*
 * Callback contract for being told when network connectivity is gained or lost.
 */
package com.pelneto.listeners;

public interface NetworkListener {

    public void onNetworkConnected();

    public void onNetworkDisconnected();
}
