/*
 * Single-method, argument-free callback that asks the implementer to refresh.
 */
package com.pelneto.listeners;

public interface RefreshListener {
    public void onRefresh();
}
