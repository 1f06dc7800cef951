/*
 * Shows one image full screen. onCreate reads the image URL and the optional title from the extras
 * set by start, and loadImage hands the URL to Glide to draw into the image view. An empty URL
 * shows a toast and closes the screen at once.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ToastUtils;

/**
 * Full screen view of a single image whose URL comes from the "url" intent extra, titled with the
 * name of its source (the story's, the publisher's or "Image View").
 */
public class ImageViewActivity extends BaseToolbarActivity {

    ARImageView storyImage;

    /**
     * Shows the image at url of the story storyId; title is the story's title, source the name
     * shown over the image.
     */
    public static void start(Activity activity, String storyId, String url, String title, String source) {
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra("hash", storyId);
        intent.putExtra("url", url);
        intent.putExtra("text", title);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imageUrl = getIntent().getStringExtra("url");

        storyImage = (ARImageView) findViewById(R.id.story_imageview);
        // Without a "source" extra, the title stays as the base activity sets it.
        if (getIntent().hasExtra("source")) {
            setTitle(getIntent().getStringExtra("source"));
        }

        loadImage(imageUrl);
    }

    // layout shown by this activity
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cover_image_view;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadImage(String url) {

        // A null or empty URL shows a toast and finishes the screen; the return keeps Glide from
        // being called with no URL.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showSimpleToast(this, "Unable to load image");
            finish();
            return;
        }

        storyImage.setVisibility(View.VISIBLE);
        // Screen size in dp from DeviceProfile, converted to pixels below.
        int width = (int) DeviceProfile.getInstance().getWidthDp();
        int height = (int) DeviceProfile.getInstance().getHeightDp();

        width = DimenUtils.dpToPx(this, width);
        height = DimenUtils.dpToPx(this, height);

        // Both listener callbacks return false, so Glide still handles the outcome itself: it
        // draws the image when ready and applies its usual failure handling when loading fails.
        GlideApi.getRequestManager(storyImage.getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                return false;
            }
        }).into(storyImage);

    }
}
