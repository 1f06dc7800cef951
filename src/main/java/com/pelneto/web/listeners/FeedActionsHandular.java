/*
 * Declares the callbacks a feed page raises, one method per gesture or page event. Most carry a
 * single string payload, while page load, pull-to-refresh and reload carry nothing. Only the
 * static-page and script methods take two arguments.
 */
package com.pelneto.web.listeners;

public interface FeedActionsHandular {
    void onPageLoaded();
    void onJsLoaded(String data);
    void onCardTap(String data);
    void onRateNowTap(String rateText);
    void onBottomCardCrossed(String message);
    void onTopCardCrossed(String message);
    void onSummaryTextTap(String data);
    void onSummaryIconTap(String data);
    void onDataContentTap(String data);
    void onTitleTap(String data);
    void onPhotoTap(String data);
    void onSourceTap(String data);
    void onEntityLinkTap(String data);
    void onDeleteStoryTap(String data);
    void onSaveStoryTap(String data);
    void onShareTap(String data);
    void onSignInClick(String data);
    void onChangeInterestsClick(String data);
    void onLikeThisAppYesTap(String data);
    void onLikeThisAppNoTap(String data);
    void onShareNowTap(String data);
    void on360Tap(String tag);
    void onTagTap(String tag);
    void onVideoTap(String data);
    /**
     * The edge that was reached arrives as a direction string, not an enum.
     */
    void onScrollBoundReached(String direction);
    void onPullToRefresh();
    void onReload();
    void onEnableViewPTR(String data);
    void onDisableViewPTR(String data);
    void onTrendingTopicsTap(String data);
    /**
     * Takes a page address together with a title to show for it.
     */
    void loadStaticPage(String pageUrl, String pageTitle);
    /**
     * The callback is named by a string rather than passed as a Java object.
     */
    void evaluateJS(String script, String callback);
    void onVSCShown(String data);
    void onVSCNeverTap(String data);
    void onCardFlick(String data);
}
