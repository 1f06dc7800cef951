/*
 * Lazy singleton that preloads stories and records, per feed type, which story ids were read. Each
 * list is stored under the key "read-" plus the feed type. markRead reads the stored list, edits a
 * copy and saves the whole list back.
 */
package com.pelneto.model;

import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.couchbase.Couchable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stories of a pushed notification: loads a story ahead of its notification, so it opens
 * offline, and keeps which stories were read per feed (document "read-<feed>", ids newest first).
 */
public class ReadStatusManager
{
    private static ReadStatusManager instance;

    public static synchronized ReadStatusManager getInstance()
    {
        // getInstance is synchronized, so first calls made at the same time still create only one
        // instance.
        if (instance == null)
            instance = new ReadStatusManager();
        return instance;
    }

    /** Loads the story into the local store (from the server when it is not kept yet). */
    public void preload(String urlHash)
    {
        PelnetoPostModel.getInstance().getPelnetoPost(urlHash);
    }

    /** Marks the story read in the feed. */
    public synchronized void markRead(String urlHash, String feedType)
    {
        // markRead is synchronized so two marks cannot both read the old list and lose each
        // other's id.
        ReadIds read = new ReadIds(feedType, getReadIds(feedType));
        // Removing before inserting keeps each id once and moves a re-read story to the front: [b,
        // a] with a read again becomes [a, b].
        read.ids.remove(urlHash);
        read.ids.add(0, urlHash);
        CouchBaseManager.getInstance().save(read, true);
    }

    @SuppressWarnings("unchecked")
    public List<String> getReadIds(String feedType)
    {
        Map<String, Object> doc = CouchBaseManager.getInstance().get(ReadIds.keyOf(feedType));
        Object ids = doc != null ? doc.get("ids") : null;
        // A missing document, or an ids value that is not a list, gives an empty list; either way
        // the caller gets its own ArrayList to change.
        return ids instanceof List ? new ArrayList<>((List<String>) ids) : new ArrayList<String>();
    }

    private static class ReadIds implements Couchable
    {
        final String feedType;
        final List<String> ids;

        ReadIds(String feedType, List<String> ids)
        {
            this.feedType = feedType;
            this.ids = ids;
        }

        static String keyOf(String feedType) { return "read-" + feedType; }

        @Override
        public String getKey() { return keyOf(feedType); }

        @Override
        public Map<String, Object> toMap()
        {
            Map<String, Object> map = new HashMap<>();
            map.put("ids", ids);
            return map;
        }
    }
}
