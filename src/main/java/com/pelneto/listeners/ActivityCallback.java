/*
 * Callbacks for magazine actions, each an empty default, so an implementer overrides only what it
 * needs. The Integer-code methods forward to the int-code ones with null turned into 0, so
 * overriding the int form is enough. onCreated and onUpdated forward nowhere.
 */
package com.pelneto.listeners;

/**
 * The outcome of a magazine action (MagazineSyncTask: add or remove a story, create, delete,
 * update, follow, unfollow a magazine) with its result code, and the task's progress.
 */
public interface ActivityCallback
{
    default void setLoading(boolean loading) { }
    /**
     * Example: onItemAdded("s1", "mag", null) reaches onStoryAdded("s1", "mag", 0); overriding
     * onItemAdded itself cuts this forwarding.
     */
    default void onItemAdded(String storyId, String slug, Integer code) { onStoryAdded(storyId, slug, code == null ? 0 : code); }
    default void onItemRemoved(String storyId, String slug, Integer code) { onStoryRemoved(storyId, slug, code == null ? 0 : code); }
    default void onCreated(String slug, Integer code) { }
    default void onDeleted(String slug, Integer code) { onMagazineDeleted(slug, code == null ? 0 : code); }
    default void onUpdated(String slug, Integer code) { }
    default void onFollowed(String slug, Integer code) { onMagazineFollowed(slug, code == null ? 0 : code); }
    default void onUnfollowed(String slug, Integer code) { onMagazineUnfollowed(slug, code == null ? 0 : code); }

    default void onStoryAdded(String storyId, String slug, int resultCode) { }
    default void onStoryRemoved(String storyId, String slug, int resultCode) { }
    default void onMagazineDeleted(String slug, int resultCode) { }
    default void onMagazineFollowed(String slug, int resultCode) { }
    default void onMagazineUnfollowed(String slug, int resultCode) { }
    default void onMagazineShared(String slug, int resultCode) { }
    default void onMagazineRated(String slug, int resultCode) { }
    default void onSyncComplete(boolean success) { }
}
