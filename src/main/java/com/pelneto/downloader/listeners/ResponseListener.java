/*
 * Callback that receives one PelnetoResponse object when a response arrives.
 */
package com.pelneto.downloader.listeners;

import com.pelneto.network.PelnetoResponse;

public interface ResponseListener {
    void onResponseReceived(PelnetoResponse response);
}
