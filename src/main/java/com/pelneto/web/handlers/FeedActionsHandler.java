package com.pelneto.web.handlers;

/**
 * Actions on the cards of a feed (open, share, like, follow, source, topic ...); a card calls these and its host overrides the ones it handles.
 */
public interface FeedActionsHandler
{
}
