package com.pelneto.analytics;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Buffers analytics events in memory and moves them to the database in chunks.
 */
public class Queue {

    private LinkedBlockingQueue<JSONObject> list;

    public Queue(){
        list = new LinkedBlockingQueue<>();
    }

    public synchronized void enqueue(JSONObject item){
        try {
            list.put(item);
            // Checked right after each put, so the queue is flushed as soon as it reaches 20
            // items; any size of 20 or more flushes, so a queue left full by a failed save is
            // tried again on the next put.
            if (list.size() >= 20) {
                updateEndQueueToDB();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void updateEndQueueToDB() {
        try {
            // An empty queue writes nothing, so no empty chunk is stored.
            if (list != null && list.size() > 0) {
                Chunk chunk = new Chunk(list.toString());
                AnalyticsDBManager.getInstance().save(chunk);
                // A fresh queue replaces the saved one instead of clearing it, so the saved
                // chunk's contents stay as they were.
                list = new LinkedBlockingQueue<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int size() {
        return list.size();
    }
}
