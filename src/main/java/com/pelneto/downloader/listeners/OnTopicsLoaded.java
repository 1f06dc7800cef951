/*
 * Callback through which TopicsLoader hands its collected topics to the UI thread.
 */
package com.pelneto.downloader.listeners;

import com.pelneto.data.PelnetoTopic;

import java.util.List;

public interface OnTopicsLoaded {
    void onTopicsLoaded(List<PelnetoTopic> topics);
}
