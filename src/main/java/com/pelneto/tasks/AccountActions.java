package com.pelneto.tasks;

/**
 * The callback types of the account, feed and follow tasks. Those that also stand as top-level
 * types in this package extend them, so one listener serves both names.
 */
public interface AccountActions
{
    interface FeedListener extends com.pelneto.tasks.FeedListener
    {
    }

    interface FeedListener2 extends com.pelneto.tasks.FeedListener2
    {
    }

    interface FeedResultListener extends com.pelneto.tasks.FeedResultListener
    {
    }

    interface MagazineListener extends com.pelneto.tasks.MagazineListener
    {
    }

    interface ResponseCallback extends com.pelneto.tasks.ResponseCallback
    {
    }

    interface ProgressCallback extends com.pelneto.tasks.ProgressCallback
    {
    }

    interface BuzzLoadListener extends com.pelneto.tasks.BuzzLoadListener
    {
    }

    interface FollowListener
    {
    }

    interface ItemsListener
    {
    }

    interface CommentsListener
    {
    }

    interface FeedUpdateListener
    {
    }

    interface OnTopicsSelectedListener
    {
    }
}
