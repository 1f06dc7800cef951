/*
 * Collects null-tolerant emptiness checks for collections, maps and arrays, plus list helpers for
 * posts. Both sorters order posts newest first, but on different fields: sort uses getRank through
 * POST_ORDER and sortPosts uses getTimestamp. Both sort in place.
 */
package com.pelneto.util;

import com.pelneto.data.Post;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness checks for collections, maps and arrays, and small list helpers.
 */
public class ListUtils {

    /** Newest first by publish time ("ts", Post.getRank); null entries go last. */
    private static final Comparator<Post> POST_ORDER = Comparator.nullsLast(
            Comparator.comparing(Post::getRank, Comparator.nullsLast(Comparator.<Long>reverseOrder())));

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean hasItems(Collection<?> collection) {
        return isNotEmpty(collection);
    }

    /** The list itself, or an empty list for null. */
    public static <T> List<T> orEmpty(List<T> list) {
        // Returns a new mutable list on each call, so a caller may add to it without affecting
        // other callers.
        return list == null ? new ArrayList<T>() : list;
    }

    /** Removes the null items in place; a null list is ignored. */
    public static <T> void removeNulls(List<T> list) {
        if (list != null) {
            // removeAll drops every null occurrence, not just the first, and changes the caller's
            // list.
            list.removeAll(Collections.singleton(null));
        }
    }

    /**
     * Splits the list into consecutive sublists of at most size items (copies), e.g. 5 items by 2
     * give [[1,2],[3,4],[5]]. An empty list gives one empty part, so get(0) is always safe.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        // A size of 0 or less is treated as 1, which also keeps the loop from never advancing.
        int step = Math.max(1, size);
        for (int i = 0; i < list.size(); i += step) {
            // Parts are copied out of subList, so later changes to the source list do not reach
            // them.
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + step))));
        }
        if (parts.isEmpty()) {
            parts.add(new ArrayList<T>());
        }
        return parts;
    }

    /** Sorts posts newest first by publish time; nulls go to the end. */
    public static void sort(List<Post> posts) {
        posts.sort(POST_ORDER);
    }

    /** Sorts posts (such as comments) newest first by their timestamp; nulls go to the end. */
    public static void sortPosts(List<Post> posts) {
        // comparingLong reads getTimestamp as a long for each non-null post; reversed puts larger,
        // later timestamps first, and nullsLast keeps null entries from reaching it.
        posts.sort(Comparator.nullsLast(Comparator.comparingLong(Post::getTimestamp).reversed()));
    }
}
