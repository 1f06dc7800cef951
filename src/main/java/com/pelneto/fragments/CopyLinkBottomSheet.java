/*
 * A bottom sheet where the user enters a story URL, prefilled from the clipboard when the clip
 * starts with "http". Pressing add checks the text and the connection, then runs an AddLinkTask,
 * whose outcome comes back through onLinkResult. On success the post is looked up if it was not
 * returned, then handed to onStoryAction. That shows a MagazinePickerSheet for a signed-in user or
 * sends the user to sign in, and the sheet closes. submitLink runs a MagazineSyncTask against the
 * user's channel article post. Most interface callbacks have empty bodies and are ignored.
 */
package com.pelneto.fragments;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelneto.R;
import com.pelneto.activities.SigninActivity;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.managers.PostsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.StoryRepository;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.listeners.ActivityCallback;
import com.pelneto.net.NetworkStatus;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.AccountActions;
import com.pelneto.tasks.AddLinkTask;
import com.pelneto.tasks.MagazineSyncTask;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;
import com.pelneto.views.VideoPostCardView;
import com.pelneto.web.handlers.FeedActionsHandler;

public class CopyLinkBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener, AccountActions.FeedListener2, FeedActionsHandler, ActivityCallback {

    TextView titleText;
    TextView addButton;
    EditText etUrl;
    ImageView copyImg;
    ClipboardManager clipboard;

    /**
     * Called from setupDialog on the freshly inflated content view. The clipboard paste comes last
     * because it writes into etUrl, which must already be bound.
     */
    private void bindViews(View view) {
        titleText = view.findViewById(R.id.copy_link_text);
        addButton =  view.findViewById(R.id.add_action);
        etUrl =  view.findViewById(R.id.link_url);
        copyImg = view.findViewById(R.id.copy_link_icon);
        etUrl.setVisibility(View.VISIBLE);
        // SRC_ATOP tints the copy icon's opaque pixels with the text colour and leaves its
        // transparent areas alone.
        PorterDuffColorFilter filter =
                new PorterDuffColorFilter(ContextCompat.getColor(getContext(),R.color.about_us_textColor),
                        PorterDuff.Mode.SRC_ATOP);
        copyImg.setColorFilter (filter);

        addButton.setOnClickListener(this);
        titleText.setText("Story URL");
        pasteFromClipboard();
    }

    /**
     * Only the first clip item is read, and only text starting with "http" (which includes
     * "https") is put in the field. Any other text leaves the field as it was. Exceptions, such as
     * one from a null activity, are printed and ignored.
     */
    public void pasteFromClipboard() {
        String text = "";
        try {
            clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            // Each part of the chain is checked before the clip text is read, so a missing clip or
            // an empty first item skips the paste.
            if (clipboard != null && clipboard.getPrimaryClip() != null && !TextUtils.isEmpty(clipboard.getPrimaryClip().getItemAt(0).getText())) {
                text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                if (StringUtils.isNotBlank(text)) {
                    if (text.startsWith("http")) {
                        etUrl.setText(text);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The content view is built and bound here, inside the dialog setup, rather than in
     * onCreateView.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.copy_link_layout, null);
        bindViews(contentView);
        dialog.setContentView(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: a blank link shows a toast first, then offline shows another. Only
        // with a link and a connection is the add task started; the sheet closes on its result.
        if (v.getId()==R.id.add_action) {
            String link = null;
            if (etUrl != null) {
                link = etUrl.getText().toString();
            }
            if (StringUtils.isNotBlank(link)) {
                if (NetworkStatus.getInstance(getContext()).isConnected()) {
                    (new AddLinkTask(this, link)).executeOnExecutor(RequestExecutor.defaultPool);
                    Analytics.getInstance().track(AnalyticsEvents.buildCopyLinkParams());
                } else {
                    ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
                }
            } else {
                ToastUtils.showSimpleToast(getContext(), "URL cant be empty");
            }
        }
    }

    /**
     * This runs both after a successful add and from feed actions. The offline check comes first,
     * so a signed-out user who is offline sees only the offline toast.
     */
    @Override
    public void onStoryAction(Post post, int actionType) {
        if (!NetworkStatus.getInstance(getContext()).isConnected()) {
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.dialog_title_offline));
            return;
        }

        if (SessionManager.getInstance().isLoggedIn()) {
            MagazinePickerSheet actionSheet = new MagazinePickerSheet();
            // The post and actionType are passed through unchanged. After a link is added,
            // actionType is 0.
            actionSheet.init(this, post, actionType);
            actionSheet.setLanguage(post.getLanguage());
            actionSheet.setSource("copyLink");
            actionSheet.setSource(AnalyticsEvents.Screen.home.getViewName());
            // The picker is shown from this sheet's fragment manager, before onLinkResult
            // dismisses the sheet.
            actionSheet.show(getFragmentManager(), actionSheet.getTag());
        } else {
            // A signed-out user gets a sign-in prompt and the sign-in screen instead of the
            // picker.
            ToastUtils.showSimpleToast(getContext(), ResourceUtils.getLocalizedString(getContext(), R.string.copy_link_signin));
            SigninActivity.start(getActivity());
        }
    }

    /**
     * This callback and the ones that follow, apart from onLinkResult and submitLink, have empty
     * bodies, so those events are ignored here.
     */
    @Override
    public void setBannerAd(VideoPostCardView postCardView) {
    }

    @Override
    public void onAuthorClick(Post post, int position) {

    }

    @Override
    public void onImageClicked(Post post, int position) {

    }

    @Override
    public void onStoryOpen(Post post, int position) {

    }

    @Override
    public void onStoryAdded(String feedId, String feedType, int position) {

    }

    @Override
    public void onUnlikeStory(Post post, int position) {

    }

    @Override
    public void onStoryReacted(Post post, int position) {

    }

    @Override
    public void onLinkClicked(Post post, int position) {

    }

    @Override
    public void onStoryViewed(Post post, int position) {

    }

    @Override
    public void onLikeStory(Post post, int position) {

    }

    @Override
    public void onStoryTap(Post post, int position) {

    }

    @Override
    public void onStoryShare(Post post, int position) {

    }

    @Override
    public void onWhatsAppShare(Post post, int position) {

    }

    @Override
    public void onStoryDetails(Post post, int position) {

    }

    @Override
    public void onSourceClick(Post post, FeedSource source, int reactionType) {

    }

    @Override
    public void onItemClicked(Object object, int position, int opt) {

    }

    @Override
    public void onFeedback(String result, int pos) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDeleteStory(Post post, int position) {

    }

    /**
     * A blank pid means the add failed. The error text from the task is preferred over the default
     * message, and the toast is shown only when getContext() is non-null. The failure is still tracked
     * either way.
     */
    @Override
    public void onLinkResult(String pid, Post post, String error) {
        if (StringUtils.isBlank(pid)) {
            String errorStr = "Unable to add this link";
            if (StringUtils.isNotBlank(error)) {
                errorStr = error;
            }
            if (getContext() != null) {
                ToastUtils.showSimpleToast(getContext(), errorStr);
            }
            Analytics.getInstance().track(AnalyticsEvents.buildAddLinkResultParams(false));
            return;
        }
        if (post == null) {
            // When the task returns no post, the story is looked up in the repository by the
            // returned pid.
            post = StoryRepository.getInstance().getStoryForPage(pid, null, null);
        }
        // The picker step is skipped if the sheet is no longer attached. The success is still
        // tracked and the sheet is still dismissed.
        if (getContext() != null) {
            onStoryAction(post, 0);
        }
        Analytics.getInstance().track(AnalyticsEvents.buildAddLinkResultParams(true));
        dismiss();
    }

    /**
     * Only signed-in users sync. The article post is found through PostsModel, keyed by the user's
     * channel and the language setting, and the task is sent the "add" action, the post id, the
     * link and that article's source URL.
     */
    @Override
    public void submitLink(Post post, int position, String link) {
        if (SessionManager.getInstance().isLoggedIn()) {
            ArticlePost articlePost = PostsModel.getInstance(SessionManager.getInstance().getUser().getChannel(),
                    SettingsModel.getInstance().getSettings().getLanguage())
                    .getArticlePost(SessionManager.getInstance().getUser().getChannel());
            (new MagazineSyncTask(this, articlePost, post.getPostId(), "add", link, articlePost.getSourceUrl()))
                    .executeOnExecutor(RequestExecutor.defaultPool);
        } else {
            SigninActivity.start(getActivity());
        }
    }

    @Override
    public void onFollowSource(FeedSource post, int position) {

    }

    @Override
    public void onUnfollowSource(FeedSource post, int position) {

    }

    @Override
    public void onSourceFollowChanged(FeedSource source, int position, boolean followed) {

    }

    @Override
    public void onSourceLiked(String status, String authorId, int position) {

    }

    @Override
    public void onTopicFollowed(String topic, int position) {

    }

    @Override
    public void onReportStory(Post post, int reason) {

    }

    @Override
    public void onTopicClick(FeedSource source, int position) {

    }

    @Override
    public void onMagazineClick(Post post, int position) {

    }

    @Override
    public void onRemoveFromMagazine(Post post, int position) {

    }

    @Override
    public void onUserAction(String action, int position) {

    }

    @Override
    public void onCardAction(Post post, int position) {

    }

    @Override
    public void onCommentClick(Post post, int position) {

    }

    @Override
    public void onVisibilityChanged(boolean hasFocus) {

    }

    @Override
    public void onSocialMsgAction(Post post, int position) {

    }

    @Override
    public void onSendNotification(Post post, int position) {

    }

    @Override
    public void onLocationClick(Post post, int reactionType) {

    }

    @Override
    public void onPlayStoreRate(Post post, int reactionType) {

    }

    @Override
    public void onStoryInfo(Post post, int place) {

    }

    @Override
    public void onStoryMore(Post post, int place) {

    }

    @Override
    public void onUnfollowTopic(String topicName, int pos) {

    }

    @Override
    public void onCardIdle(Post post, int pos) {

    }

    @Override
    public void onCardShown(String cardId, int pos) {

    }

    @Override
    public void onCardHidden(String cardId, int pos) {

    }

    @Override
    public void onStoryOpened(Post post, int place) {

    }

    @Override
    public void onSendFeedback(Post post, int action) {

    }

    @Override
    public void onSaveStoryLocal(Post post, int action) {

    }

    @Override
    public void onTopicsClick(Post post, int reactionType) {

    }

    @Override
    public void onFollowTopic(String topic, int pos) {

    }

    @Override
    public void onAddToMagazine(Post post, int pos) {

    }

    @Override
    public void onMagazineOpen(String post, int pos) {

    }

    @Override
    public void onTopicsOpen(Post post, int pos) {

    }

    @Override
    public void onFollowAuthor(String author, int pos) {

    }

    @Override
    public void onStoryShared(Post post, int pos) {

    }
}
