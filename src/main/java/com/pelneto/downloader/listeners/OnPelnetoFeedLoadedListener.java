/*
 * Callback that receives one loaded PelnetoFeed in a single call.
 */
package com.pelneto.downloader.listeners;

import com.pelneto.data.PelnetoFeed;

public interface OnPelnetoFeedLoadedListener {
    void onFeedLoaded(PelnetoFeed feed);
}
