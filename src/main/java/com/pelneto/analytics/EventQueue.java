package com.pelneto.analytics;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Buffers analytics events as JSON and stores them as one chunk on flush, for AnalyticsFlusher to
 * upload.
 */
public class EventQueue {
    private LinkedBlockingQueue<JSONObject> queue;

    public EventQueue() {
        this.queue = new LinkedBlockingQueue<>();
    }

    public void enqueue(JSONObject event) {
        try {
            // The queue is unbounded, so put does not block. Any exception is logged and the event
            // is dropped.
            queue.put(event);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Nothing is sent when the queue is empty. The payload is the queue's toString form, a
     * bracketed comma-separated list.
     */
    public void flush() {
        try {
            if (queue != null && queue.size() > 0) {
                Chunk chunk = new Chunk(queue.toString());
                AnalyticsDBManager.getInstance().save(chunk);
                // The queue is replaced only after the chunk is saved. If saving throws, the
                // events stay queued for the next flush.
                queue = new LinkedBlockingQueue<>();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public int pendingCount() {
        return queue.size();
    }
}
