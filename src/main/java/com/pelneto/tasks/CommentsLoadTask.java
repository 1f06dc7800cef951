/*
 * Loads a story's comments through the CommentFeedCache instance for that media id and link. It
 * returns them with the refresh flag and type unchanged, so the listener can tell which request a
 * result answers.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.CommentFeedCache;
import com.pelneto.data.Post;

import java.util.List;

/**
 * Fetches a story's comment ids, and the comments the server sends with them, into the story's
 * CommentFeedCache off the main thread, then reports to the listener with the type it was given
 * (null comments when the request failed).
 */
public class CommentsLoadTask extends AsyncTask<String, Void, List<Post>> {

    AccountActions.CommentsListener listener;
    String mediaId;
    String link;
    boolean refresh;
    String type;

    public CommentsLoadTask(AccountActions.CommentsListener listener, String mediaId, String link, boolean refresh, String type) {
        this.listener = listener;
        this.mediaId = mediaId;
        this.link = link;
        this.refresh = refresh;
        this.type = type;
    }

    @Override
    protected List<Post> doInBackground(String... params) {
        // mediaId and link both select the cache instance and are passed again to the fetch. The
        // execute parameters are ignored.
        return CommentFeedCache.getInstance(mediaId, link).fetchCommentIds(mediaId, link);
    }

    @Override
    protected void onPostExecute(List<Post> comments) {
        listener.onCommentsLoaded(comments, refresh, type);
    }
}
