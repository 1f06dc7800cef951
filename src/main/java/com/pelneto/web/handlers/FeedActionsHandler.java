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
    default void onImageClick(Post p0, int p1) { }
    default void onShareClick(Post p0, int p1) { }
    default void onRateClick(Post p0, int p1) { }
    default void onSourceClick(Post p0, int p1) { }
    default void onCardClick(Post p0, int p1) { }
    default void onCard360Click(Post p0, int p1) { }
    default void onVideoStopped(VideoPostCardView p0) { }
    default void onCardViewed(Post p0, int p1) { }
    default void onProfileClicked(Post p0, int p1) { }
    default void onLikeClick(Post p0, int p1) { }
    default void onUnlikeClick(Post p0, int p1) { }
    default void onLikeClicked(Post p0, int p1) { }
    default void onPostClicked(Post p0, int p1) { }
    default void sharePost(Post p0, int p1) { }
    default void viewOnSource(Post p0, int p1) { }
    default void onAuthorClick(Post p0, int p1) { }
    default void onMetadataClick(Post p0, int p1) { }
    default void onShareClicked(Post p0, int p1) { }
    default void onAddClicked(Post p0, int p1) { }
    default void onCommentClicked(Post p0, int p1) { }
    default void onWhatsappClicked(Post p0, int p1) { }
    default void openPost(Post p0, int p1) { }
    default void onVideoClicked(Post p0, int p1) { }
    default void onUnlikeClicked(Post p0, int p1) { }
    default void onImageClicked(Post p0, int p1) { }
    default void onMetadataClicked(Post p0, int p1) { }
    default void on360Click(Post p0, int p1) { }
    default void onContentClick(Post p0, int p1) { }
    default void onPostClick(Post p0, int p1) { }
    default void onLockedPostShown(Post p0, int p1) { }
    default void onPostShown(Post p0, int p1) { }
    default void followTopic(FeedSource p0, int p1) { }
    default void unfollowTopic(FeedSource p0, int p1) { }
    default void openTopic(FeedSource p0, int p1) { }
    default void addStory(Post p0, int p1) { }
    default void pushAsNotification(Post p0, int p1) { }
    default void savePost(Post p0, int p1) { }
    default void likePost(Post p0, int p1) { }
    default void unlikePost(Post p0, int p1) { }
    default void blockSource(FeedSource p0, int p1, boolean p2) { }
    default void removeSavedStory(Post p0, int p1) { }
    default void showNews360Stories(Post p0, int p1) { }
    default void removeStory(Post p0, int p1) { }
    default void reportPost(Post p0, int p1) { }
    default void onContextMagazineClick(String p0, int p1) { }
    default void onMagazineNameClick(Post p0, int p1) { }
    default void onWhatsappShareClick(Post p0, int p1) { }
    default void onTopNewsClick(Post p0, int p1) { }
    default void onTagClick(Post p0, FeedSource p1, int p2) { }
    default void onAddClick(Post p0, int p1) { }
    default void onCommentClick(Post p0, int p1) { }
    default void onContextAuthorClick(String p0, int p1) { }
    default void onTopicClick(Post p0, FeedSource p1, int p2) { }
    default void onSummaryClick(Post p0, int p1) { }
    default void onTitleClick(Post p0, int p1) { }
    default void onUnLikeClicked(Post p0, int p1) { }
    default void onCard360Clicked(Post p0, int p1) { }
    default void onMzNameClicked(Post p0, int p1) { }
    default void onFeedAuthorClicked(Post p0, int p1) { }
    default void onContextAuthorClicked(String p0, int p1) { }
    default void onContextMagazineClicked(String p0, int p1) { }
    default void onFollowClicked(String p0, int p1) { }
    default void onFollowingClicked(String p0, int p1) { }
    default void selectCard(VideoPostCardView p0) { }
    default void on360Clicked(Post p0, int p1) { }
    default void onAdClick(Post p0, int p1) { }
    default void onNotificationCardClick(Post p0, int p1) { }
    default void onFriendProfileClick(Post p0, int p1) { }
    default void onSaveClick(Post p0, int p1) { }
    default void onDeleteClick(Post p0, int p1) { }
    default void onProfilePictureClick(Post p0, int p1) { }
    default void onFeedbackClick(Post p0, int p1) { }
    default void onShareAppClick(Post p0, int p1) { }
    default void onMessageActionClick(Post p0, int p1) { }
    default void onProfileClick(Post p0, int p1) { }
    default void onItemClick(Object p0, int p1, int p2) { }
    default void onChangeCityClick(Post p0, int p1) { }
    default void showMoreRecommendations(Post p0, int p1) { }
    default void onPostAction(Post item, int action) { }
    default void onPostSourceAction(Post post, FeedSource source, int index) { }
    default void onPostMenuAction(Post post, int index, String option) { }
    default void onSourceAction(FeedSource itemsx, int action) { }
    default void onSourceToggle(FeedSource source, int category, boolean status) { }
    default void onMenuAction(int action) { }
    default void onIndexAction(int action) { }
    default void onCardBound(VideoPostCardView card) { }
    default void onObjectAction(Object object, int index, int action) { }
    default void onPostMute(Post Post, int index) { }
    default void onTagMute(String tag, int index) { }
    default void onTagFollow(String tag, int index) { }
    default void onTagOpen(String tag, int index) { }
    default void onSourceSelected(FeedSource source, int index) { }
    default void onPostDismiss(Post post, int index) { }
    default void onTagSelected(String tag, int index) { }
    default void onPostPin(Post Post, int index) { }
    default void onPostUnpin(Post Post, int index) { }
    default void onPostFollow(Post Post, int index) { }
    default void onPostCopy(Post Post, int index) { }
    default void onPostHighlight(Post Post, int index) { }
    default void onPostExpand(Post Post, int index) { }
    default void onPostCollapse(Post Post, int index) { }
    default void onPostDelete(Post Post, int index) { }
    default void onPostShare(Post Post, int index) { }
    default void onPostLike(Post Post, int index) { }
    default void onPostUnlike(Post Post, int index) { }
    default void onPostSave(Post Post, int index) { }
    default void onPostReport(Post Post, int index) { }
    default void onPostHide(Post Post, int index) { }
    default void onPostOpen(Post Post, int index) { }
    default void onPostLongPress(Post Post, int index) { }
    default void onPostTranslate(Post Post, int index) { }
    default void onPostBookmark(Post item, int index) { }
    default void onSourceBookmark(FeedSource source, int index) { }
    default void onPostView(Post Post, int index) { }
    default void onPostOverflow(Post Post, int index) { }
    default void onPostRate(Post Post, int index) { }
    default void onStoryClick(Post Post, int index) { }
    default void onCommentReply(Post Post, int index) { }
    default void onCommentLike(Post Post, int index) { }
    default void onCommentDislike(Post Post, int index) { }
    default void onCommentReport(Post Post, int index) { }
    default void onCommentShare(Post Post, int index) { }
    default void onCommentProfile(Post Post, int index) { }
    default void onCommentView(Post Post, int index) { }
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
    default void onSourceClick(Post post, FeedSource source, int reactionType) { }
    default void onItemClicked(Object object, int position, int opt) { }
    default void onFeedback(String result, int pos) { }
    default void onDeleteStory(Post post, int position) { }
    default void onLinkResult(String pid, Post post, String error) { }
    default void submitLink(Post post, int position, String link) { }
    default void onFollowSource(FeedSource post, int position) { }
    default void onUnfollowSource(FeedSource post, int position) { }
    default void onSourceFollowChanged(FeedSource source, int position, boolean followed) { }
    default void onSourceLiked(String status, String authorId, int position) { }
    default void onTopicFollowed(String topic, int position) { }
    default void onReportStory(Post post, int reason) { }
    default void onTopicClick(FeedSource source, int position) { }
    default void onMagazineClick(Post post, int position) { }
    default void onRemoveFromMagazine(Post post, int position) { }
    default void onUserAction(String action, int position) { }
    default void onCardAction(Post post, int position) { }
    default void onVisibilityChanged(boolean hasFocus) { }
    default void onSocialMsgAction(Post post, int position) { }
    default void onSendNotification(Post post, int position) { }
    default void onLocationClick(Post post, int reactionType) { }
    default void onPlayStoreRate(Post post, int reactionType) { }
    default void onStoryInfo(Post post, int place) { }
    default void onStoryMore(Post post, int place) { }
    default void onUnfollowTopic(String topicName, int pos) { }
    default void onCardIdle(Post post, int pos) { }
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
    default void onSourceClicked(String p0, int p1) { }
    default void onFollowClick(String p0, int p1) { }
    default void onUnfollowClick(String p0, int p1) { }
    default void onUnfollowClicked(String p0, int p1) { }
    default void onLinkClicked(Post post, int position) { }
}
