/*
 * A single-method callback that tasks such as SuggestionsTask call on the main thread with the
 * response.
 */
package com.pelneto.tasks;

import com.pelneto.net.HttpResponse;

/**
 * Receives the response of a request (null when it failed).
 */
public interface ResponseCallback
{
    void onResponse(HttpResponse response);
}
