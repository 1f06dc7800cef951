/*
 * Single-method callback interface exposing a no-argument onStart hook with no result.
 */
package com.pelneto.views;

public interface LifecycleStartListener {
    void onStart();
}
