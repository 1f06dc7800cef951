package com.pelneto.analytics;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Buffers analytics events as JSON and sends them as one batch on flush.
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
                EventPayload payload = new EventPayload(queue.toString());
                EventDispatcher.getInstance().dispatch(payload);
                // The queue is replaced only after dispatch returns. If dispatch throws, the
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
