/*
 * Callback reporting progress as a chunk and a total, completion with a success flag, or
 * cancellation.
 */
package com.pelneto.listeners;

public interface ProgressListener {
    void onProgress(float chunk, int total);
    void onComplete(boolean success);
    void onCancel();
}
