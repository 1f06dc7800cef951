/*
 * Callback keyed by URL that reports a result object, a load, a removal or a failure.
 */
package com.pelneto.listeners;

public interface ResultListener {
    void onResult(Object o, String url);
    void onLoaded(String url);
    void onRemoved(String url);
    void onFailed(String url);
}
