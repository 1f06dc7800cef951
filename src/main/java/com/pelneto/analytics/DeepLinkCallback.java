/*
 * A single callback taking a boolean: true when the launch carried a dynamic link, false when it
 * did not.
 */
package com.pelneto.analytics;

/**
 * Told by DeepLinkHandler whether the launch carried a dynamic link (true) or not (false).
 */
public interface DeepLinkCallback {
    void onDeepLinkResult(boolean linked);
}
