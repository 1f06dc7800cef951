/*
 * Shows a one-time dialog that asks the user to share the app, with a promo image for the user's
 * country. shouldShow() and getDisplayTimeout() read stored preferences. show() inflates the
 * dialog layout, sizes the dialog and image from the screen width, and starts a Glide load into a
 * custom target. That target switches between the image and a text fallback. The share button
 * opens a ShareSheet fragment with invite arguments, and both buttons report a status through
 * ShareStatusTask and log analytics before closing the dialog. dialogActivity is set in show() and
 * later used by the share click to reach the fragment manager.
 */
package com.pelneto.promo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomButton;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Settings;
import com.pelneto.fragments.ShareSheet;
import com.pelneto.images.CornerTransform;
import com.pelneto.images.CropResizeTransform;
import com.pelneto.images.GlideApi;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.net.RequestExecutor;
import com.pelneto.tasks.ShareStatusTask;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.utils.FontManager;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;

import java.util.concurrent.TimeUnit;

public class SharePopup extends Prompt {
    CustomTextView popupText;
    LinearLayout textContainer;
    ImageView laterIcon;
    CustomButton shareButton;
    AppCompatActivity dialogActivity;
    ARImageView downloadImage;

    public SharePopup(Context context) {
        super(context);
        new Handler();
        new Runnable() {
            @Override
            public void run() {
                new SharePopup(SharePopup.this.context).show(SharePopup.this.dialogActivity);
            }
        };
        // Stores the type code 7 and keeps the context, which show() and shareApp() use for
        // resources and colors.
        promptType = 7;
        this.context = context;
    }

    /**
     * Returns the stored flag as is. A share tap clears it, after which this prompt no longer
     * qualifies.
     */
    @Override
    public boolean shouldShow() {
        return AppPreferences.getInstance().isShpupc();
    }

    /**
     * The delay is stored in seconds. For example, a stored 5 gives 5000 ms.
     */
    @Override
    public long getDisplayTimeout() {
        int delaySeconds = AppPreferences.getInstance().getInt("showsharecardtime");
        return TimeUnit.SECONDS.toMillis(delaySeconds);
    }

    @Override
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The activity must be an AppCompatActivity, or this cast throws. The same reference is used later to
        // open the share sheet.
        dialogActivity = (AppCompatActivity) activity;
        // Theme 0 makes the builder use the activity's default alert dialog theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View customTitle = inflater.inflate(R.layout.share_app_popup_layout, null);
        builder.setView(customTitle);

        textContainer = (LinearLayout) customTitle.findViewById(R.id.popup_text_container);
        popupText = (CustomTextView) customTitle.findViewById(R.id.popup_text1);
        laterIcon = (ImageView) customTitle.findViewById(R.id.later);
        shareButton = (CustomButton) customTitle.findViewById(R.id.share);
        downloadImage = (ARImageView) customTitle.findViewById(R.id.download_image);
        // SRC_ATOP recolors the close icon's visible pixels gray and keeps its shape.
        PorterDuffColorFilter porterDuffColorFilter =
                new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.Gray), PorterDuff.Mode.SRC_ATOP);
        laterIcon.setColorFilter(porterDuffColorFilter);

        tintBackground(shareButton, R.color.primaryColor);
        shareButton.setTextColor(ContextCompat.getColor(context, R.color.primaryColor));

        Typeface st = FontManager.getInstance().getFont("en");
        popupText.setTypeface(st, Typeface.BOLD);
        shareButton.setTypeface(st, Typeface.BOLD);


        popupText.setText(ResourceUtils.getLocalizedString(context, R.string.share_app_text1));


        // Logged before the try block, so the shown event is recorded even if building the dialog
        // then throws.
        Analytics.getInstance().log(AnalyticsEvents.buildShareAppPopupShownParams(
                null, AnalyticsEvents.Screen.shareAppPopUp.getViewName(),
                SettingsModel.getInstance().getSettings().getCountryCode()));
        if (activity != null && !activity.isFinishing()) {

            try {
                // For example, a 1080 px screen becomes 830, an 800 px screen becomes 650, and one
                // under 700 px falls back to WRAP_CONTENT (-2). At a density where 40 dp is 110 px
                // and 200 dp is 550 px, 830 gives an image 720 px wide.
                int dpWidth = (int) DeviceProfile.getInstance().getWidthDp();

                int screenWidth = DimenUtils.dpToPx(context, dpWidth);
                int imageWidth, imageHeight;
                if (screenWidth >= 1000) {
                    screenWidth = screenWidth - 250;
                } else if (screenWidth >= 700) {
                    screenWidth = screenWidth - 150;
                } else {
                    screenWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                imageWidth = DimenUtils.dpToPx(getContext(), 200);
                imageHeight = DimenUtils.dpToPx(getContext(), 230);
                // With WRAP_CONTENT the width is negative, so this test fails and the image keeps
                // its default 200 by 230 dp size.
                if (screenWidth - DimenUtils.dpToPx(getContext(), 40) >= DimenUtils.dpToPx(getContext(), 200)) {
                    imageWidth = screenWidth - DimenUtils.dpToPx(getContext(), 40);
                    // Keeps the 200:230 ratio, with integer division. For example, 720 wide gives
                    // (720 * 230) / 200 = 828 tall.
                    imageHeight = (imageWidth * 230) / 200;
                }
                downloadImage.setWidthOverride(imageWidth);
                downloadImage.setHeightOverride(imageHeight);
                Settings settings = SettingsModel.getInstance().getSettings();
                // The image URL is built from the current country name and code, so each country
                // can have its own promo image. It is served from the app's host setting.
                String dataUrl = AppUtils.getBaseUriBuilder().appendPath("dynamicdata").appendPath("app_promo_" + settings.getCountryName() + "_" +
                        settings.getCountryCode() + ".png").build().toString();
                // Sizes, crop and 5 dp corners are fixed before decoding, and the launcher icon
                // serves as both placeholder and error image. The custom target decides whether
                // the image or the text is shown.
                GlideApi.getRequestManager(downloadImage.getContext()).load(dataUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions().override(imageWidth, imageHeight)
                        .placeholder(getContext().getDrawable(R.drawable.ic_launcher))
                        .error(getContext().getDrawable(R.drawable.ic_launcher)))
                        .transform(
                                CropResizeTransform.of(getContext(), imageWidth, imageHeight), new CornerTransform(DimenUtils.dpToPx(getContext(), 5), 0))
                        .into(createImageTarget(imageWidth, imageHeight));

                // The text is visible at first, and the target hides it only once it has placed a
                // loaded image.
                textContainer.setVisibility(View.VISIBLE);
                final AlertDialog dialog = builder.create();
                // Back presses and outside taps can't close the dialog, so its two buttons are the
                // usual way out.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // The transparent window background lets the inflated layout's own shape show. The
                // width is the adjusted screen width from above, which may be WRAP_CONTENT.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                laterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Later sends status -1 through ShareStatusTask on the shared request
                        // pool, then logs a cancel event before dismissing.
                        AppPreferences.getInstance().setRpupc(false);
                        new ShareStatusTask(ShareStatusTask.SHARE_TYPE, String.valueOf(-1))
                                .executeOnExecutor(RequestExecutor.defaultPool);
                        Analytics.getInstance().log(AnalyticsEvents.buildShareAppPopupCancelParams(
                                null, AnalyticsEvents.Screen.shareAppPopUp.getViewName(),
                                SettingsModel.getInstance().getSettings().getCountryCode()));
                        dialog.dismiss();
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the share sheet first, then clears the flag read by shouldShow()
                        // and reports status 0.
                        shareApp(dialogActivity);
                        AppPreferences.getInstance().setShpupc(false);
                        new ShareStatusTask(ShareStatusTask.SHARE_TYPE, String.valueOf(0))
                                .executeOnExecutor(RequestExecutor.defaultPool);
                        Analytics.getInstance().log(AnalyticsEvents.buildShareAppPopupShareParams(
                                null, AnalyticsEvents.Screen.shareAppPopUp.getViewName(),
                                SettingsModel.getInstance().getSettings().getCountryCode()));
                        dialog.dismiss();
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Analytics.getInstance().log(AnalyticsEvents.buildShareAppPopupCancelParams(
                                null, AnalyticsEvents.Screen.shareAppPopUp.getViewName(),
                                SettingsModel.getInstance().getSettings().getCountryCode()));
                    }
                });
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A target that answers getSize() at once with the given dimensions, so Glide never measures
     * the view. Load start, failure and clearing all hide the image and show the text. Only
     * onResourceReady() can show the image.
     */
    public com.bumptech.glide.request.target.Target createImageTarget(final int width, final int height) {
        return new com.bumptech.glide.request.target.Target<Drawable>() {
            @Override
            public void onLoadFailed(Drawable drawable) {

                downloadImage.setVisibility(View.GONE);
                textContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadStarted(Drawable drawable) {
                downloadImage.setVisibility(View.GONE);
                textContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
                textContainer.setVisibility(View.VISIBLE);
                downloadImage.setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if (resource != null) {
                    Log.d("NEWSCARD", "widht: " + resource.getIntrinsicWidth() + " height: " + resource.getIntrinsicHeight());
                }
                // A false result means the transition did not apply the drawable itself, so the
                // drawable is set here and replaces the text.
                if (!transition.transition(resource, new com.bumptech.glide.request.target.DrawableImageViewTarget(downloadImage))) {

                    textContainer.setVisibility(View.GONE);
                    downloadImage.setImageDrawable(resource);
                    downloadImage.setVisibility(View.VISIBLE);
                } else {
                    downloadImage.setVisibility(View.GONE);
                    textContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {

            }

            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
                callback.onSizeReady(width, height);
            }

            @Override
            public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback callback) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }
        };
    }

    /**
     * Logs a tell-a-friend event, then opens a ShareSheet with invite arguments. The subject is
     * the stored share message when it isn't blank, or an empty string otherwise. The share link
     * puts the country code as the path segment before "get".
     */
    public void shareApp(AppCompatActivity activity) {

        Analytics.getInstance().log(AnalyticsEvents.buildTellAFriendParams(null,
                AnalyticsEvents.Screen.shareAppPopUp.getViewName(),
                SettingsModel.getInstance().getSettings().getCountryCode()));
        String inviteText = ResourceUtils.getLocalizedString(getContext(), R.string.invite_friends_text);
        String country = SettingsModel.getInstance().getSettings().getCountryCode();
        String subject = "";
        if (StringUtils.isNotBlank(AppPreferences.getInstance().getShareAppMessage())) {
            subject = AppPreferences.getInstance().getShareAppMessage();
        }
        String link = "https://newsplus.app/" + country + "/get";
        ShareSheet fragment = new ShareSheet();
        fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
        Bundle bundle = new Bundle();
        bundle.putString("windowTitle", ResourceUtils.getLocalizedString(getContext(), R.string.pref_title_tell_a_friend));
        bundle.putString("subject", subject);
        bundle.putString("text", inviteText);
        bundle.putString("type", ShareSheet.TYPE_INVITE);
        bundle.putInt("tabPosition", 3);
        bundle.putInt("subtabPosition", 0);
        bundle.putString("viewName", AnalyticsEvents.Screen.shareAppPopUp.getViewName());
        bundle.putString("lang", SettingsModel.getInstance().getSettings().getCountryCode());
        bundle.putString("shareUrl", link);
        fragment.setArguments(bundle);
    }

    /**
     * Only a GradientDrawable background is changed, with a 2 px stroke in the given color and a
     * fill from the trans color. Any other background is left as it is.
     */
    private void tintBackground(View view, int colorRes) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setStroke(2, ContextCompat.getColor(context, colorRes));
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.trans));
        }
    }
}
