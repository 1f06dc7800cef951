/*
 * Header and empty-row actions as empty defaults; the two click methods forward to their Requested
 * counterparts, which is where implementers hook in.
 */
package com.pelneto.listeners;

/**
 * The actions of the header and empty rows of the follow lists: invite friends, connect an
 * account (find people), refresh.
 */
public interface AdapterListener
{
    default void onInviteClick() { onInviteRequested(); }
    default void onConnectClick() { onFindPeopleRequested(); }
    default void onInviteRequested() { }
    default void onFindPeopleRequested() { }
    default void onRefreshRequested() { }
    default void onEmptyAction() { }
}
