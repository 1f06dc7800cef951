/*
 * Notification card variant that shows only text. It reuses the inherited notification card and
 * overrides two of its steps. The profile area is replaced by a visible divider, with both images
 * hidden. The title is the post's category, followed by the relative time when there is one.
 */
package com.pelneto.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.data.Language;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.cards.SettingsModel;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.TimeUtils2;

public class SimpleTextCardView extends ListNotificationsCardView {
    public SimpleTextCardView(Context context) {
        super(context);
    }

    /**
     * The post is ignored. The notify and profile images are removed from layout with GONE, and
     * the divider is always shown in their place.
     */
    @Override
    public void bindProfileImage(Post post) {

        notifyImage.setVisibility(GONE);
        profileImage.setVisibility(GONE);
        divider.setVisibility(VISIBLE);
    }

    /**
     * The category is used directly as the title, with no sharer prefix or magazine wording. The
     * relative time is appended after " · " at 90% size in a medium sans-serif face, with its
     * color depending on the full-screen setting.
     */
    @Override
    public void bindTitle(Post post) {
        final Settings settings = SettingsModel.getInstance().getSettings();

        titleView.setTypeface(post.getLanguage());
        String title = post.getCategory();
        String pubTime = TimeUtils2.formatRelativeTime(post.getRank(), getContext());
        int textColor = settings.isFullScreen() ? R.color.list_btns_dark : R.color.list_source_text_light;
        SpannableString clickableContent = new SpannableString(title);
        SpannableString timeText = new SpannableString(pubTime);
        if (!TextUtils.isEmpty(timeText)) {
            timeText.setSpan(new RelativeSizeSpan(0.9f), 0, timeText.length(), 0);
            timeText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), textColor)), 0, pubTime.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            timeText.setSpan(new TypefaceSpan("sans-serif-medium"), 0, pubTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final String bullet = " " + "\u00b7" + " ";
            titleView.setText(TextUtils.concat(clickableContent, bullet, timeText));
        } else {
            titleView.setText(clickableContent);
        }
        // Both language branches set the same sizes: 15sp with large text and 14sp otherwise.
        if (post.getLanguage().equalsIgnoreCase(Language.MALAYALAM.getCode()) || post.getLanguage().equalsIgnoreCase(Language.TAMIL.getCode())) {
            if (DimenUtils.getInstance(getContext()).isLargeText()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            if (DimenUtils.getInstance(getContext()).isLargeText()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // The bottom padding is 5, raised to 8 when the settings report both English and
        // Indonesia.
        titleView.setPadding(0, 0, 0, 5);
        if (settings.isEnglish() && settings.isIndonesia()) {
            titleView.setPadding(0, 0, 0, 8);
        }
    }
}
