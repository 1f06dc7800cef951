/*
 * Single-method callback interface with a no-argument onRefresh hook and no result.
 */
package com.pelneto.views;

public interface CardRefreshListener {
    void onRefresh();
}
