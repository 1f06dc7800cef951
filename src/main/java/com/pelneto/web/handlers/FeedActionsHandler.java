/*
 * Declares the callbacks a card uses to report user actions to its host, each with an empty
 * default body. An implementer overrides only those it handles, and every other call is silently
 * dropped. Because no method is abstract, the interface is not functional and cannot be written as
 * a lambda; hosts implement it in a class or an anonymous class. Most callbacks take the post and
 * its position or index. Others pass a FeedSource, ids or tags as strings, or action and option
 * codes whose meaning lies with the caller.
 */
package com.pelneto.web.handlers;

import com.pelneto.data.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.views.VideoPostCardView;

/**
 * What a feed card (or a list row) reports when the user acts on it: opening, sharing, liking,
 * following, the source, a topic, the author, a magazine, comments, ads. A card calls these and
 * its host (a feed screen, the comments screen, the copy-link sheet) overrides the ones it
 * handles; the others do nothing. The web packages' handlers (callbacks, actions) are this type.
 */
public interface FeedActionsHandler
{
    /**
     * onImageClick and onImageClicked are separate methods. A host must override the exact name
     * the card calls, since the near twin stays a no-op and nothing forwards one to the other.
     */
    default void onImageClick(Post post, int position) { }
    default void onShareClick(Post post, int position) { }
    default void onRateClick(Post post, int position) { }
    default void onSourceClick(Post post, int position) { }
    default void onCardClick(Post post, int position) { }
    default void onCard360Click(Post post, int position) { }
    /**
     * Receives the card view itself rather than a post, so the host works with that view directly.
     */
    default void onVideoStopped(VideoPostCardView card) { }
    default void onCardViewed(Post post, int position) { }
    default void onProfileClicked(Post post, int position) { }
    /**
     * onLikeClick, onLikeClicked, likePost and onPostLike are four distinct entry points with the
     * same parameters; overriding one does not catch calls to the others.
     */
    default void onLikeClick(Post post, int position) { }
    default void onUnlikeClick(Post post, int position) { }
    default void onLikeClicked(Post post, int position) { }
    default void onPostClicked(Post post, int position) { }
    default void sharePost(Post post, int position) { }
    default void viewOnSource(Post post, int position) { }
    default void onAuthorClick(Post post, int position) { }
    default void onMetadataClick(Post post, int position) { }
    default void onShareClicked(Post post, int position) { }
    default void onAddClicked(Post post, int position) { }
    default void onCommentClicked(Post post, int position) { }
    default void onWhatsappClicked(Post post, int position) { }
    default void openPost(Post post, int position) { }
    default void onVideoClicked(Post post, int position) { }
    default void onUnlikeClicked(Post post, int position) { }
    default void onImageClicked(Post post, int position) { }
    default void onMetadataClicked(Post post, int position) { }
    /**
     * on360Click, on360Clicked, onCard360Click and onCard360Clicked are likewise distinct; each
     * stays empty unless overridden by that exact name.
     */
    default void on360Click(Post post, int position) { }
    default void onContentClick(Post post, int position) { }
    default void onPostClick(Post post, int position) { }
    default void onLockedPostShown(Post post, int position) { }
    default void onPostShown(Post post, int position) { }
    /**
     * These topic callbacks take a FeedSource, while onFollowTopic, onTopicFollowed and
     * onUnfollowTopic take the topic as a string, so the two families cannot stand in for each
     * other.
     */
    default void followTopic(FeedSource topic, int position) { }
    default void unfollowTopic(FeedSource topic, int position) { }
    default void openTopic(FeedSource topic, int position) { }
    default void addStory(Post post, int position) { }
    default void pushAsNotification(Post post, int position) { }
    default void savePost(Post post, int position) { }
    default void likePost(Post post, int position) { }
    default void unlikePost(Post post, int position) { }
    /**
     * The block flag carries the direction, so one override handles both blocking and unblocking.
     */
    default void blockSource(FeedSource source, int position, boolean block) { }
    default void removeSavedStory(Post post, int position) { }
    default void showNews360Stories(Post post, int position) { }
    default void removeStory(Post post, int position) { }
    default void reportPost(Post post, int position) { }
    default void onContextMagazineClick(String magazineId, int position) { }
    default void onMagazineNameClick(Post post, int position) { }
    default void onWhatsappShareClick(Post post, int position) { }
    default void onTopNewsClick(Post post, int position) { }
    /**
     * onTagClick and onTopicClick pass the post together with the FeedSource tapped inside it.
     * onTopicClick also has a FeedSource-only overload further down, and each overload needs its
     * own override.
     */
    default void onTagClick(Post post, FeedSource tag, int position) { }
    default void onAddClick(Post post, int position) { }
    default void onCommentClick(Post post, int position) { }
    default void onContextAuthorClick(String authorId, int position) { }
    default void onTopicClick(Post post, FeedSource topic, int position) { }
    default void onSummaryClick(Post post, int position) { }
    default void onTitleClick(Post post, int position) { }
    /**
     * onUnLikeClicked differs from onUnlikeClicked only in letter case, and Java treats each
     * spelling as its own method.
     */
    default void onUnLikeClicked(Post post, int position) { }
    default void onCard360Clicked(Post post, int position) { }
    default void onMzNameClicked(Post post, int position) { }
    default void onFeedAuthorClicked(Post post, int position) { }
    default void onContextAuthorClicked(String authorId, int position) { }
    default void onContextMagazineClicked(String magazineId, int position) { }
    default void onFollowClicked(String id, int position) { }
    default void onFollowingClicked(String id, int position) { }
    default void selectCard(VideoPostCardView card) { }
    default void on360Clicked(Post post, int position) { }
    default void onAdClick(Post post, int position) { }
    default void onNotificationCardClick(Post post, int position) { }
    default void onFriendProfileClick(Post post, int position) { }
    default void onSaveClick(Post post, int position) { }
    default void onDeleteClick(Post post, int position) { }
    default void onProfilePictureClick(Post post, int position) { }
    default void onFeedbackClick(Post post, int position) { }
    default void onShareAppClick(Post post, int position) { }
    default void onMessageActionClick(Post post, int position) { }
    default void onProfileClick(Post post, int position) { }
    /**
     * Takes the item as an Object plus a feed type, so an override must check the item's type
     * before casting it.
     */
    default void onItemClick(Object item, int position, int feedType) { }
    default void onChangeCityClick(Post post, int position) { }
    default void showMoreRecommendations(Post post, int position) { }
    /**
     * The action ints here and in the following action callbacks are codes from the caller; the
     * defaults ignore them, so an override must map each value itself.
     */
    default void onPostAction(Post item, int action) { }
    default void onPostSourceAction(Post post, FeedSource source, int index) { }
    default void onPostMenuAction(Post post, int index, String option) { }
    default void onSourceAction(FeedSource source, int action) { }
    /**
     * Receives the new toggle status directly, so an override need not read the source's state to
     * know which way it changed.
     */
    default void onSourceToggle(FeedSource source, int category, boolean status) { }
    default void onMenuAction(int action) { }
    default void onIndexAction(int action) { }
    /**
     * Like onVideoStopped, selectCard and setBannerAd, this gets the card view rather than a post.
     */
    default void onCardBound(VideoPostCardView card) { }
    default void onObjectAction(Object object, int index, int action) { }
    default void onPostMute(Post post, int index) { }
    default void onTagMute(String tag, int index) { }
    default void onTagFollow(String tag, int index) { }
    default void onTagOpen(String tag, int index) { }
    default void onSourceSelected(FeedSource source, int index) { }
    default void onPostDismiss(Post post, int index) { }
    default void onTagSelected(String tag, int index) { }
    default void onPostPin(Post post, int index) { }
    default void onPostUnpin(Post post, int index) { }
    default void onPostFollow(Post post, int index) { }
    default void onPostCopy(Post post, int index) { }
    default void onPostHighlight(Post post, int index) { }
    default void onPostExpand(Post post, int index) { }
    default void onPostCollapse(Post post, int index) { }
    default void onPostDelete(Post post, int index) { }
    default void onPostShare(Post post, int index) { }
    default void onPostLike(Post post, int index) { }
    default void onPostUnlike(Post post, int index) { }
    default void onPostSave(Post post, int index) { }
    default void onPostReport(Post post, int index) { }
    default void onPostHide(Post post, int index) { }
    default void onPostOpen(Post post, int index) { }
    default void onPostLongPress(Post post, int index) { }
    default void onPostTranslate(Post post, int index) { }
    default void onPostBookmark(Post item, int index) { }
    default void onSourceBookmark(FeedSource source, int index) { }
    default void onPostView(Post post, int index) { }
    default void onPostOverflow(Post post, int index) { }
    default void onPostRate(Post post, int index) { }
    default void onStoryClick(Post post, int index) { }
    default void onCommentReply(Post post, int index) { }
    default void onCommentLike(Post post, int index) { }
    default void onCommentDislike(Post post, int index) { }
    default void onCommentReport(Post post, int index) { }
    default void onCommentShare(Post post, int index) { }
    default void onCommentProfile(Post post, int index) { }
    default void onCommentView(Post post, int index) { }
    /**
     * The int is an action type rather than a position, unlike its neighbours.
     */
    default void onStoryAction(Post post, int actionType) { }
    default void setBannerAd(VideoPostCardView postCardView) { }
    default void onStoryOpen(Post post, int position) { }
    default void onUnlikeStory(Post post, int position) { }
    default void onStoryReacted(Post post, int position) { }
    default void onStoryViewed(Post post, int position) { }
    default void onLikeStory(Post post, int position) { }
    default void onStoryTap(Post post, int position) { }
    default void onStoryShare(Post post, int position) { }
    default void onWhatsAppShare(Post post, int position) { }
    default void onStoryDetails(Post post, int position) { }
    /**
     * Overloads onSourceClick(Post, int) with a FeedSource and a reaction type; the two forms are
     * separate, and the third argument is not a position.
     */
    default void onSourceClick(Post post, FeedSource source, int reactionType) { }
    default void onItemClicked(Object object, int position, int opt) { }
    default void onFeedback(String result, int pos) { }
    default void onDeleteStory(Post post, int position) { }
    default void onLinkResult(String pid, Post post, String error) { }
    default void submitLink(Post post, int position, String link) { }
    default void onFollowSource(FeedSource post, int position) { }
    default void onUnfollowSource(FeedSource post, int position) { }
    /**
     * The followed flag gives the new state. onFollowSource and onUnfollowSource are separate
     * callbacks, so a host may need to override them too to see every change.
     */
    default void onSourceFollowChanged(FeedSource source, int position, boolean followed) { }
    default void onSourceLiked(String status, String authorId, int position) { }
    default void onTopicFollowed(String topic, int position) { }
    default void onReportStory(Post post, int reason) { }
    default void onTopicClick(FeedSource source, int position) { }
    default void onMagazineClick(Post post, int position) { }
    default void onRemoveFromMagazine(Post post, int position) { }
    default void onUserAction(String action, int position) { }
    default void onCardAction(Post post, int position) { }
    /**
     * The only callback with no post, source or position; hasFocus carries the whole event.
     */
    default void onVisibilityChanged(boolean hasFocus) { }
    default void onSocialMsgAction(Post post, int position) { }
    default void onSendNotification(Post post, int position) { }
    default void onLocationClick(Post post, int reactionType) { }
    default void onPlayStoreRate(Post post, int reactionType) { }
    default void onStoryInfo(Post post, int place) { }
    default void onStoryMore(Post post, int place) { }
    default void onUnfollowTopic(String topicName, int pos) { }
    default void onCardIdle(Post post, int pos) { }
    /**
     * Cards can also be reported by id string here, rather than by Post as in onCardViewed and
     * onCardIdle.
     */
    default void onCardShown(String cardId, int pos) { }
    default void onCardHidden(String cardId, int pos) { }
    default void onStoryOpened(Post post, int place) { }
    default void onSendFeedback(Post post, int action) { }
    default void onSaveStoryLocal(Post post, int action) { }
    default void onTopicsClick(Post post, int reactionType) { }
    default void onFollowTopic(String topic, int pos) { }
    default void onAddToMagazine(Post post, int pos) { }
    default void onMagazineOpen(String post, int pos) { }
    default void onTopicsOpen(Post post, int pos) { }
    default void onFollowAuthor(String author, int pos) { }
    default void onStoryShared(Post post, int pos) { }
    default void onSourceClicked(String sourceId, int position) { }
    /**
     * The string-id follow callbacks come in pairs (onFollowClick and onFollowClicked,
     * onUnfollowClick and onUnfollowClicked), and each name needs its own override.
     */
    default void onFollowClick(String id, int position) { }
    default void onUnfollowClick(String id, int position) { }
    default void onUnfollowClicked(String id, int position) { }
    /**
     * onLinkClicked takes only the post, while submitLink also carries the link text.
     */
    default void onLinkClicked(Post post, int position) { }
}
