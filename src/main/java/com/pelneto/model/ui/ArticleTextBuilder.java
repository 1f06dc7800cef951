/*
 * Turns an article's stored JSON state into a list of Android views, one per paragraph entry, for
 * a full-text reader. buildViews parses the JSON array, and each entry's text ("tx") and style map
 * ("sy") go to buildView. buildView first lays character-range spans (colour, super/subscript,
 * strike, underline, italic, bold, links, headings) over a SpannableString. It then returns one of
 * three shapes: a plain styled text view, a quote row built by wrapQuote, or an image container
 * built by createImageView and createCaption. The Context held by the builder is used for every
 * view it creates, and it must be an Activity for image clicks to work.
 */
package com.pelneto.model.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.ImageViewActivity;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.Language;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds fresh views on each buildViews call, so the caller owns the returned list and attaches
 * the views to its own layout.
 */
public class ArticleTextBuilder {

    /**
     * Selects only the blockquote colours; paragraph text colour comes from the global settings in
     * buildView instead.
     */
    private boolean darkTheme;
    private Post article;
    private String fontName;
    /**
     * Raw JSON array of paragraph entries read from the article's state, parsed anew on every
     * buildViews call.
     */
    private String contentJson;
    /**
     * Used to create every view and to resolve dimensions and colours; setOpenImageOnClick casts
     * it to Activity when an image is tapped.
     */
    Context context;

    /**
     * Captures the article's state JSON and language code up front, so later changes to the Post
     * are not seen by buildViews.
     */
    public ArticleTextBuilder(final Post article, boolean darkTheme, Context context) {
        this.article = article;
        this.contentJson = article.getState();
        this.fontName = article.getLanguage();
        // A null or empty language falls back to the English code, so setFont always receives a
        // font name.
        if (TextUtils.isEmpty(fontName)) {
            this.fontName = Language.ENGLISH.getCode();
        }
        this.darkTheme = darkTheme;
        this.context = context;
    }


    /**
     * Returns null for a blank caption so callers can skip adding a child; the 10dp bottom margin
     * gives the gap below an image block that has a caption.
     */
    private CustomTextView createCaption(String caption) {
        if (StringUtils.isBlank(caption)) {
            return null;
        }

        LinearLayout.LayoutParams imageTitleLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageTitleLayoutParams.topMargin = DimenUtils.dpToPx(context, 4);
        imageTitleLayoutParams.bottomMargin = DimenUtils.dpToPx(context, 10);

        CustomTextView captionText = new CustomTextView(context);
        captionText.setLayoutParams(imageTitleLayoutParams);
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        captionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        captionText.setTextColor(ContextCompat.getColor(context, R.color.related_MSC));
        captionText.setText(caption);

        return captionText;

    }

    /**
     * Yields null both for blank input and for text that fails to parse as a JSON array; the parse
     * error is only printed, never thrown.
     */
    private JSONArray parseJsonArray(String contentJson) {
        if (StringUtils.isBlank(contentJson))
            return null;

        JSONArray array = null;
        try {
            array = new JSONArray(contentJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Rejects ranges that setSpan would throw on. For text of length 10: (2,5) passes, (5,2) and
     * (0,11) fail, and (10,10) passes as an empty range at the end.
     */
    private static boolean isValidRange(Spanned text, int start, int end) {
        return start >= 0 && end >= start && end <= text.length();
    }

    /**
     * An empty list comes back when the state is blank or unparsable. Entries keep their JSON
     * order, and entries whose view is null are skipped.
     */
    public List<View> buildViews() {
        List<View> views = new ArrayList<>();
        JSONArray array = parseJsonArray(contentJson);
        if (array == null) {
            return views;
        }

        for (int index = 0, len = array.length(); index < len; ++index) {
            JSONObject data = array.optJSONObject(index);

            // A missing "tx" reads as an empty string, so a styles-only entry such as an image
            // still builds.
            String text = data.optString("tx");

            JSONObject styles = data.optJSONObject("sy");

            View view = buildView(styles, text);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Style groups share one shape: a key holding an object whose "id" array lists ranges with "s"
     * (start) and "e" (end); a missing "s" or "e" reads as 0. Each group adds its spans to the
     * same SpannableString, so ranges from different groups can overlap and combine, for example
     * bold and underline on one word.
     */
    private View buildView(JSONObject stylesFromRaw, String text) {
        CustomTextView tv = new CustomTextView(context);
        tv.setFont(fontName, Typeface.NORMAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        tv.setPadding(DimenUtils.dpToPx(context, 15),
                0,
                DimenUtils.dpToPx(context, 15),
                DimenUtils.dpToPx(context, 15));

        // Adds 1dp of extra spacing and multiplies line height by 1.2.
        tv.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()), 1.2f);
        // Without this movement method, taps on URLSpan and ClickableSpan ranges would not reach
        // the spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Paragraph text colour follows the global settings' dark mode rather than the darkTheme
        // field passed to the constructor.
        if (SettingsModel.getInstance().getSettings().isDarkMode()) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.White));
        } else {
            tv.setTextColor(ContextCompat.getColor(context, R.color.text_in_full_text_view));
        }

        // Entries with no "sy" object skip all span work and show the text unstyled.
        if (stylesFromRaw == null) {
            tv.setText(text);
            return tv;
        }

        SpannableString span = new SpannableString(text);
        Object obj;

        obj = stylesFromRaw.opt("c");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");

                // Out-of-range entries are dropped one by one, so one bad range does not stop the
                // rest of the group.
                if (!isValidRange(span, start, end)) {
                    continue;
                }

                // Colour ranges all use the app's primary colour; the entry carries no colour of
                // its own.
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primaryColor)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        obj = stylesFromRaw.opt("sp");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");

                if (!isValidRange(span, start, end)) {
                    continue;
                }

                // Superscript is paired with a half-size span so the raised text is also shrunk;
                // the subscript block below does the same.
                span.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new RelativeSizeSpan(0.5f), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        obj = stylesFromRaw.opt("ss");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");

                if (!isValidRange(span, start, end)) {
                    continue;
                }

                span.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new RelativeSizeSpan(0.5f), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        // The strike-through block only runs when "sku" is a JSONObject holding its ranges.
        obj = stylesFromRaw.opt("sku");
        if (obj != null) {
            if (obj instanceof JSONObject) {
                JSONObject styleObj = ((JSONObject) obj);
                JSONArray array = styleObj.optJSONArray("id");
                for (int index = 0, len = array.length(); index < len; ++index) {
                    JSONObject object = array.optJSONObject(index);
                    int start = object.optInt("s");
                    int end = object.optInt("e");

                    if (!isValidRange(span, start, end)) {
                        continue;
                    }

                    span.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

        }

        obj = stylesFromRaw.opt("u");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");

                if (!isValidRange(span, start, end)) {
                    continue;
                }

                span.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        obj = stylesFromRaw.opt("i");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");

                if (!isValidRange(span, start, end)) {
                    continue;
                }

                span.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        obj = stylesFromRaw.opt("b");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");

                if (!isValidRange(span, start, end)) {
                    continue;
                }

                span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        obj = stylesFromRaw.opt("l");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");
                // A missing "href" reads as an empty string and still produces a URLSpan.
                final String link = object.optString("href");

                if (!isValidRange(span, start, end)) {
                    continue;
                }

                // The URLSpan carries the link target that LinkMovementMethod opens on tap.
                span.setSpan(new URLSpan(link), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        obj = stylesFromRaw.opt("hdr");
        if (obj != null) {
            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                int start = object.optInt("s");
                int end = object.optInt("e");
                // "hs" picks the level; a missing value (read as 0) or one outside 1 to 5 keeps
                // the H1 default, so "hs": 7 renders as H1.
                int headerSize = object.optInt("hs");
                HeadingSpan.HeadingLevel level = HeadingSpan.HeadingLevel.H1;
                switch (headerSize) {
                    case 1:
                        level = HeadingSpan.HeadingLevel.H1;
                        break;
                    case 2:
                        level = HeadingSpan.HeadingLevel.H2;
                        break;
                    case 3:
                        level = HeadingSpan.HeadingLevel.H3;
                        break;
                    case 4:
                        level = HeadingSpan.HeadingLevel.H4;
                        break;
                    case 5:
                        level = HeadingSpan.HeadingLevel.H5;
                        break;
                }

                // The range check runs after the level lookup, so an invalid range discards the
                // entry whatever its level.
                if (!isValidRange(span, start, end)) {
                    continue;
                }

                span.setSpan(new HeadingSpan(level), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        // The quote check comes after all spans are applied, so quoted text keeps its inline
        // styles. Because it returns here, an entry with both "bQ" and "img" becomes a quote and
        // its image is ignored.
        obj = stylesFromRaw.opt("bQ");
        if (obj != null) {
            tv.setText(span);
            return wrapQuote(tv);
        }

        // An image entry returns the image container in place of the text view, so any "tx" and
        // spans built above are not shown for it.
        obj = stylesFromRaw.opt("img");

        if (obj != null) {
            LinearLayout.LayoutParams imgCntLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            imgCntLayoutParams.leftMargin = DimenUtils.dpToPx(context, 8);
            imgCntLayoutParams.rightMargin = DimenUtils.dpToPx(context, 8);

            LinearLayout imageContainer = new LinearLayout(context);
            imageContainer.setOrientation(LinearLayout.VERTICAL);
            imageContainer.setLayoutParams(imgCntLayoutParams);

            String imageUrl = null, caption = null;
            int width = 0, height = 0;

            JSONObject styleObj = ((JSONObject) obj);
            JSONArray array = styleObj.optJSONArray("id");
            // only the last image entry is kept
            for (int index = 0, len = array.length(); index < len; ++index) {
                JSONObject object = array.optJSONObject(index);
                imageUrl = object.optString("url");
                width = object.optInt("w");
                height = object.optInt("h");
                caption = object.optString("c");
            }

            // A missing "id" list or a last entry without "url" leaves imageUrl blank, and the
            // entry yields no view.
            if (StringUtils.isBlank(imageUrl)) {
                return null;
            }

            // Only a non-blank caption adds a caption view; it also makes createImageView leave
            // off the image's bottom margin.
            boolean show_caption = StringUtils.isNotBlank(caption);
            ARImageView img_view = createImageView(imageUrl, width, height, show_caption);

            if (img_view != null) {
                imageContainer.addView(img_view);
                if (show_caption) {
                    CustomTextView captionText = createCaption(caption);
                    if (captionText != null) {
                        imageContainer.addView(captionText);
                    }
                }
            }

            // The click listener covers the whole container, so tapping the caption also opens the
            // image.
            setOpenImageOnClick(imageContainer, imageUrl);

            // Guards the case where createImageView returned null and nothing was added.
            if (imageContainer.getChildCount() == 0) {
                return null;
            }

            return imageContainer;
        }

        tv.setText(span);
        return tv;
    }


    /**
     * The listener reads the article at tap time and casts context to Activity; a non-Activity
     * context would throw ClassCastException on click. A missing publisher falls back to "Image
     * View" as the title passed on.
     */
    public void setOpenImageOnClick(View view, final String imageUrl) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String publisher = article.getPublisher() != null ? article.getPublisher().getName() : "Image View";
                ImageViewActivity.start(((Activity) context), article.getPostId(), imageUrl,
                        article.getCategory(), publisher);
            }
        });
    }

    /**
     * Each quote mark takes weight 0.1 of the horizontal row, against 0.8 for the quote text, and
     * sits at the top of its side.
     */
    private TextView createQuoteMark(String text, int gravity, int color) {
        LinearLayout.LayoutParams starttv =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        starttv.weight = 0.1f;
        starttv.gravity = gravity;

        TextView tv = new TextView(context);
        tv.setLayoutParams(starttv);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setText(text);

        return tv;
    }

    /**
     * Restyles the same CustomTextView that buildView filled with spans, replacing its padding,
     * alignment and colour. The colour set here changes only unstyled characters, since
     * ForegroundColorSpan ranges keep the primary colour.
     */
    private TextView styleQuoteText(CustomTextView captionText, int color_text) {
        LinearLayout.LayoutParams imageTextParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageTextParams.weight = 0.8f;
        imageTextParams.gravity = Gravity.CENTER;

        int paddingValue = DimenUtils.dpToPx(context, 20);
        captionText.setFont(fontName, Typeface.NORMAL);
        captionText.setLayoutParams(imageTextParams);
        captionText.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        captionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        captionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        captionText.setTextColor(color_text);

        return captionText;
    }

    /**
     * Lays out opening mark, text and closing mark left to right; the mark and text colour comes
     * from darkTheme.
     */
    private LinearLayout wrapQuote(CustomTextView rawTextView) {
        int color_id = darkTheme == true ? R.color.blockquote_text_color_dark : R.color.blockquote_text_color_light;
        int color = ContextCompat.getColor(context, color_id);

        TextView startTextView = createQuoteMark("“", Gravity.TOP | Gravity.START, color);
        TextView endTextView = createQuoteMark("”", Gravity.TOP | Gravity.END, color);
        TextView textView = styleQuoteText(rawTextView, color);

        int margin_8dp = DimenUtils.dpToPx(context, 8);
        int margin_bottom = DimenUtils.dpToPx(context, 10);

        LinearLayout.LayoutParams quoteContainerLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // No top margin: the previous text view already adds 15dp of bottom padding.
        quoteContainerLayoutParams.topMargin = 0;
        quoteContainerLayoutParams.bottomMargin = margin_bottom;
        quoteContainerLayoutParams.leftMargin = margin_8dp;
        quoteContainerLayoutParams.rightMargin = margin_8dp;

        LinearLayout

        quoteContainer = new LinearLayout(context);
        quoteContainer.setOrientation(LinearLayout.HORIZONTAL);
        quoteContainer.setLayoutParams(quoteContainerLayoutParams);

        quoteContainer.addView(startTextView);
        quoteContainer.addView(textView);
        quoteContainer.addView(endTextView);

        return quoteContainer;
    }

    /**
     * Returns null for a blank URL, though buildView has already checked it. The view's height
     * follows from the aspect ratio it is given.
     */
    private ARImageView createImageView(String imageUrl, int width, int height, boolean caption_exist) {
        if (StringUtils.isBlank(imageUrl)) {
            return null;
        }

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With a caption, the 10dp gap moves below the caption instead, so image and caption stay
        // close together.
        if (caption_exist == false) {
            layoutParams.bottomMargin = DimenUtils.dpToPx(context, 10);
        }

        ARImageView imgView = new ARImageView(context);
        imgView.setLayoutParams(layoutParams);

        // Requiring both sizes to be non-zero avoids dividing by zero. For example, w=1200 and
        // h=600 give a ratio of 2.0, so the view is half as tall as it is wide.
        if (width != 0 && height != 0) {
            float aspectRatio = ((float) width) / ((float) height);
            // Screen width in pixels, compared with the image's declared width to decide whether
            // weight and centering are applied.
            int screen_width = context.getResources().getDisplayMetrics().widthPixels;

            imgView.setAspectRatio(aspectRatio);
            if (width >= screen_width) {
                imgView.setAspectRatio(aspectRatio);
            } else {
                layoutParams.weight = 1f;
                layoutParams.gravity = Gravity.CENTER;
            }
        } else {
            // With an unknown size, a 16:9 frame is reserved so the layout does not jump when the
            // image arrives.
            imgView.setAspectRatio(ARImageView.AspectRatio.AR_16_TO_9.getRatio());
        }
        // The same solid colour serves as both the loading placeholder and the error image, so a
        // failed load keeps the reserved frame.
        ColorDrawable placeholderDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.card_text_color_dark));

        // Glide loads asynchronously, so this method returns before the image appears. The
        // override asks for the image at its declared JSON width.
        GlideApi.getRequestManager(context)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable))
                .override(width)
                .into(imgView);

        return imgView;
    }
}
