package com.pelneto.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.activities.ui.LetterAvatarDrawable;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.data.ArticlePost;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.ColorPalette;
import com.pelneto.data.StringPair;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.images.RequestBuilder;
import com.pelneto.listeners.ResultListener;
import com.pelneto.model.ui.ARImageView;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.StringUtils;

public class TopicViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Context context;

    public LinearLayout cardView;
    public RelativeLayout cardHolder;
    public LinearLayout nameHolder;

    public CustomTextView nameText;
    public ARImageView imageView;

    com.bumptech.glide.r.m.a requestOptions;

    public int thumbSize = 0;
    public int imageWidth;
    public int imageHeight;

    private ResultListener listener;
    private Object item;

    public TopicViewHolder2(View view) {
        super(view);
        this.context = view.getContext();

        this.cardView = view.findViewById(R.id.topicCard);
        this.cardHolder = view.findViewById(R.id.topicCardHolder);
        this.nameHolder = view.findViewById(R.id.topicNameHolder);

        this.nameText = view.findViewById(R.id.topicCardName);
        this.imageView = view.findViewById(R.id.topicCardImage);

        com.bumptech.glide.r.m.a.a_2 ab = new com.bumptech.glide.r.m.a.a_2();
        ab.a(true);
        this.requestOptions = ab.a();

        this.cardView.setOnClickListener(this);

        this.applyColors();
        this.applySizes();
    }

    private void applyColors() {
        this.cardView.setBackgroundColor(ContextCompat.a(context, R.color.trans));
        this.nameText.setTextColor(ContextCompat.a(context, R.color.hzv_item_text_dark));
    }

    private void applySizes() {
        if (DimenUtils.getScreenInfo(context).isLargeScreen()) {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        // thumbnail side is 48% of the screen width
        DeviceProfile dp = DeviceProfile.getInstance();
        thumbSize = (int) ((int) dp.getScreenWidth() * 0.48);
        imageWidth = DimenUtils.dpToPx(context, thumbSize);
        imageHeight = DimenUtils.dpToPx(context, thumbSize);

        this.imageView.getLayoutParams().width = imageWidth;
        this.imageView.getLayoutParams().height = imageHeight;
        this.cardHolder.getLayoutParams().width = imageWidth;
        this.cardHolder.getLayoutParams().height = imageHeight;
        this.nameHolder.getLayoutParams().height = imageHeight / 1;
        this.nameHolder.setBackground(ContextCompat.c(this.cardHolder.getContext(), R.drawable.trends_background));
    }

    public com.bumptech.glide.r.l.j createImageTarget() {
        return new com.bumptech.glide.r.l.j<Drawable>() {
            @Override
            public void a(Drawable resource, com.bumptech.glide.r.m.d_2<? super Drawable> transition) {
                if (!transition.a(resource, new com.bumptech.glide.r.l.e_2(imageView))) {
                    imageView.setImageDrawable(resource);
                }
            }

            @Override
            public void a(Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void b(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void c(Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }

            @Override
            public void a(com.bumptech.glide.r.d_2 request) {
            }

            @Override
            public com.bumptech.glide.r.d_2 a() {
                return null;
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

            @Override
            public void b(com.bumptech.glide.r.l.i_2 size) {
                size.a(thumbSize, thumbSize);
            }

            @Override
            public void a(com.bumptech.glide.r.l.i_2 size) {
            }
        };
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.topicCard: {
                if (listener != null) {
                    listener.onResult(item, null);
                }
                return;
            }
        }
    }

    public void bind(Object item, int position) {
        this.item = item;

        String title = null;
        String imageUrl = null;

        if (item instanceof StringPair) {
            StringPair p = (StringPair) item;
            this.nameText.setTypeface(p.getSecond());
            this.nameText.setText(p.getFirst());
            title = p.getFirst();
        } else if (item instanceof BaseFeedItem) {
            BaseFeedItem feedItem = (BaseFeedItem) item;
            imageUrl = feedItem.getImageUrl();
            this.nameText.setText(feedItem.getSubtitle());
            title = feedItem.getSubtitle();
        } else if (item instanceof ArticlePost) {
            ArticlePost ap = (ArticlePost) item;
            imageUrl = ap.getSourceName();
            this.nameText.setText(ap.getTitle());
            title = ap.getTitle();
        } else if (item instanceof UserProfile) {
            UserProfile up = (UserProfile) item;
            imageUrl = buildImageUrl(up.getProfileUrl(), up.getSocialMapping());
            this.nameText.setText(up.getName());
            title = up.getName();
        }

        if (StringUtils.isBlank(title)) {
            title = "##";
        }

        char ch = title.charAt(0);
        if (title.startsWith("#")) {
            ch = title.charAt(1);
        }

        LetterAvatarDrawable dd = new LetterAvatarDrawable(String.valueOf(ch),
                Color.parseColor(ColorPalette.getColorHex(position)),
                DimenUtils.dpToPx(context, 5));
        imageView.setImageDrawable(null);

        if (!TextUtils.isEmpty(imageUrl)) {
            RequestBuilder<Drawable> requestBuilder = GlideApi.getRequestManager(imageView.getContext()).loadUri(imageUrl);

            com.bumptech.glide.r.h_2 options = new com.bumptech.glide.r.h_2()
                    .c(dd)
                    .a(dd)
                    .a(thumbSize, thumbSize);

            options = options.b(
                    new com.bumptech.glide.load.p.d.i_2(),
                    new com.bumptech.glide.load.p.d.x(5));

            requestBuilder.a(options)
                    .setTransition(com.bumptech.glide.load.p.f.c_2.b(requestOptions))
                    .a(createImageTarget());
        } else {
            imageView.setImageDrawable(dd);
        }

        if (DimenUtils.getScreenInfo(context).isLargeScreen()) {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    private String buildImageUrl(String profileUrl, String socialMapping) {
        String imageUrl = null;
        if (!TextUtils.isEmpty(profileUrl)) {
            imageUrl = profileUrl;

            if (!TextUtils.isEmpty(socialMapping)) {
                if (socialMapping.startsWith("fb" + "\t")) {
                    if (!profileUrl.startsWith("https")) {
                        profileUrl = "https" + ":" + profileUrl;
                    }

                    imageUrl = profileUrl + "?type=large";
                }
            }
        }
        return imageUrl;
    }
}
