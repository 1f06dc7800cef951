/*
 * Callback that receives a list of PelnetoSource objects once loaded.
 */
package com.pelneto.downloader.listeners;

import com.pelneto.data.PelnetoSource;

import java.util.List;

public interface OnSourcesLoaded {
    void onSourcesLoaded(List<PelnetoSource> pelnetoSourceModel);
}
