package com.pelneto.analytics;

import java.util.ArrayList;
import java.util.List;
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
                List<JSONObject> snapshot = new ArrayList<>(queue);
                Chunk chunk = new Chunk(snapshot.toString());
                AnalyticsDBManager.getInstance().save(chunk);
                // The saved events are removed only after the chunk is saved. If saving throws, the
                // events stay queued for the next flush.
                for (JSONObject saved : snapshot) {
                    queue.remove(saved);
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public int pendingCount() {
        return queue.size();
    }
}
