/*
 * Base card view for feed items. It holds the shared per-card context that subclasses read while
 * binding: the activity, action handlers, card properties, the bound post and its parent, the page
 * type and the list position. It also holds display flags. Its lifecycle and binding hooks
 * (bindPost, setItems, render, bindData, onAttach, onDetach, onRecycle, onVisibilityChanged) do
 * nothing here and are overridden by concrete cards. Two static helpers build scale matrices for
 * fitting an image into a target size, and stopShareAnimation clears animations across the whole
 * child tree.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.data.Post;
import com.pelneto.cards.CardProperties;
import com.pelneto.cards.SettingsModel;
import com.pelneto.util.AppUtils;
import com.pelneto.web.handlers.FeedActionsHandler;

import java.util.List;

public class FeedCardView extends LinearLayout {

    private AppCompatActivity activity;

    private CardProperties cvProperties;

    private FeedActionsHandler feedActionsHandler;

    private MessageCardView6.MessageCardListener messageCardHandler;

    private Post pelnetoPost;

    private Post parentPost;

    private String pageType;

    private int position;

    private boolean highlighted = false;

    /**
     * Seeded from the global settings in initStyle; setNightMode can override it per card
     * afterwards.
     */
    private boolean nightMode;

    private boolean hidden = false;

    private boolean expandable = true;

    private boolean compact = false;

    /**
     * Width is scaled to exactly expectedWidth, and height uses the same factor unless that leaves
     * the image shorter than expectedHeight; in that case height alone is stretched to fill it.
     * Example: 200x100 into 400x300 gives scaleX 2, and 2*100=200 < 300, so scaleY becomes 3.
     * Because this is float division, a zero actualWidth yields an infinite factor rather than an
     * exception.
     */
    public static Matrix createScaleMatrix(float actualWidth, float actualHeight, int expectedWidth, int expectedHeight) {
        Matrix m = new Matrix();

        float scaleX = expectedWidth / actualWidth;
        float scaleY = scaleX;

        if (scaleY * actualHeight < expectedHeight) {
            scaleY = expectedHeight / actualHeight;
        }

        m.postScale(scaleX, scaleY);

        return m;
    }

    public static Matrix createBitmapScaleMatrix(Bitmap bitmap, int expectedWidth, int expectedHeight) {
        Matrix m = new Matrix();

        // A null bitmap gets an identity matrix, so callers can apply the result without checking
        // for null.
        if (bitmap == null) return m;

        return createScaleMatrix(bitmap.getWidth(), bitmap.getHeight(), expectedWidth, expectedHeight);
    }

    public FeedCardView(Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        // setElevation exists only from API 21, hence the version guard.
        if (AppUtils.isLollipopOrLater()) {
            this.setElevation(0);
        }

        this.nightMode = SettingsModel.getInstance().getSettings().isNightMode();
    }

    // GETTERS AND SETTERS

    public void setHighlighted(boolean value) {
        this.highlighted = value;
    }

    public void setNightMode(boolean value) {
        this.nightMode = value;
    }

    public void setCompact(boolean value) {
        this.compact = value;
    }

    public void setExpandable(boolean value) {
        this.expandable = value;
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public void onRecycle() {

    }

    public AppCompatActivity getActivity() {
        return this.activity;
    }

    public CardProperties getCVProperties() {
        return this.cvProperties;
    }

    public FeedActionsHandler getFeedActionsHandler() {
        return this.feedActionsHandler;
    }

    public MessageCardView6.MessageCardListener getMessageCardHandler() {
        return this.messageCardHandler;
    }

    public String getPageType() {
        return this.pageType;
    }

    public Post getParentPost() { return this.parentPost; }

    public int getPosition() {
        return this.position;
    }

    public Post getPelnetoPost() {
        return this.pelnetoPost;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public boolean isNightMode() {
        return this.nightMode;
    }

    public boolean isCompact() { return this.compact; }

    public boolean isExpandable() { return this.expandable; }

    // JUST SETTERS

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setCVProperties(CardProperties value) {
        this.cvProperties = value;
        // initialize is called as soon as properties are assigned, so value must not be null.
        this.cvProperties.initialize();
    }

    public void setFeedActionsHandler(FeedActionsHandler feedActionsHandler) {
        this.feedActionsHandler = feedActionsHandler;
    }

    public void setMessageCardHandler(MessageCardView6.MessageCardListener messageCardHandler) {
        this.messageCardHandler = messageCardHandler;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setParentPost(Post parentPost) { this.parentPost = parentPost; }

    /**
     * Position and post are protected because subclasses set them themselves from their bindPost
     * overrides.
     */
    protected void setPosition(int position) {
        this.position = position;
    }

    protected void setPelnetoPost(Post pelnetoPost) {
        this.pelnetoPost = pelnetoPost;
    }

    /**
     * Hook for subclasses to bind a post at a list position; the base does nothing.
     */
    public void bindPost(Post pelnetoPost, int position) {

    }
    public void setItems(List<Post> items, boolean removeFirst, boolean animate, boolean pauseVideo) {
    }
    public void onVisibilityChanged(boolean visible) {}

    public void render() {}

    /** Shows the card's own data (message cards); no-op by default. */
    public void bindData() {}

    public void onAttach() {}
    public void onDetach() {}

    /** Stops the share button animation (which the cards start in onDetach) on every child. */
    public void stopShareAnimation() {
        stopAnimations(this);
    }

    /**
     * Depth-first: clears this view's animation, then recurses into every child when the view is a
     * ViewGroup, so nested views at any depth are reached.
     */
    private static void stopAnimations(android.view.View view) {
        view.clearAnimation();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stopAnimations(group.getChildAt(i));
            }
        }
    }
}
