/*
 * Holds one TopicCache per language, each with a single Snapshot whose Paginator stores the ids.
 * setIds replaces the ids in place, so a Snapshot handed out earlier sees the new ones.
 */
package com.pelneto.cards;

import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Paginator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The topic ids of the suggestion group being shown, per language, paged; the snapshot is that
 * list with its first page of topics.
 */
public class TopicCache
{
    private static final Map<String, TopicCache> instances = new HashMap<>();

    private final Snapshot snapshot = new Snapshot();

    /**
     * Synchronized because the shared HashMap is not thread safe; a null language is accepted as a
     * key.
     */
    public static synchronized TopicCache forLanguage(String language)
    {
        TopicCache cache = instances.get(language);
        if (cache == null)
        {
            cache = new TopicCache();
            instances.put(language, cache);
        }
        return cache;
    }

    public void setIds(List<String> ids)
    {
        snapshot.setIds(ids);
    }

    public Snapshot getSnapshot()
    {
        return snapshot;
    }

    /** The ids, paged, and the topics of the first page. */
    public static class Snapshot
    {
        private final Paginator ids = new Paginator();

        void setIds(List<String> list) { ids.setIds(list); }
        public List<String> getIds() { return ids.getIds(); }
        public List<String> getPage(int page) { return ids.getPage(page); }

        public List<BaseFeedItem> getItems()
        {
            // The first page is resolved through TopicRepository on each call, so this may read
            // the store or make a server request; nothing is cached here.
            return TopicRepository.getInstance(null).getTopics(ids.getPage(1));
        }
    }
}
