/*
 * Renders a feed card for a follow event: the follower's name and a relative time in one styled
 * title line, the follower's picture, and either a follow button or a following icon. bindPost
 * resolves the follower through UserDataMapper and keeps it in profile. Only then does it store
 * the post, theme the card and bind the title, picture and follow state, all of which read that
 * field. Taps on the button or icon change the follow setting for that profile through
 * MyInterestsModel and swap the two views. Taps on the content or picture reach the feed actions
 * handler as a profile click.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.Language;
import com.pelneto.data.Post;
import com.pelneto.data.Settings;
import com.pelneto.data.UserProfile;
import com.pelneto.images.GlideApi;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.TimeUtils2;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowingCardView extends FeedCardView implements View.OnClickListener {
    private FeedCardView rootView;
    private LinearLayout contentWrapper;
    private CustomTextView titleView;
    CircleImageView profileImage;
    CustomTextView followButton;
    ImageView followingIcon;
    /**
     * The follower resolved by the last successful bindPost; onClick, bindTitle, bindProfileImage
     * and updateFollowState all read it.
     */
    private UserProfile profile;

    public FollowingCardView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // View.inflate returns the root it was given when that root is non-null, so the cast
        // yields this card itself and rootView is the same object as this.
        rootView = (FeedCardView) LinearLayout.inflate(context, R.layout.list_following_card_view, this);

        findViews();
    }

    private String buildImageUrl(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        if (src.startsWith("fb\t") || src.contains("graph.facebook.com")) {

            if (!src.startsWith("https")) {
                src = "https:" + src;
            }

            return src + "?type=large";
        }

        return src;
    }

    /**
     * Runs on every successful bind; registering this same listener again only replaces the
     * previous one.
     */
    private void setClickListeners() {
        followButton.setOnClickListener(this);
        followingIcon.setOnClickListener(this);
        contentWrapper.setOnClickListener(this);
        profileImage.setOnClickListener(this);
    }

    private void findViews() {
        contentWrapper = findViewById(R.id.following_list_card_content_wrapper);
        titleView = findViewById(R.id.following_list_card_title);
        profileImage = findViewById(R.id.following_friendProfilePicture);
        followButton = findViewById(R.id.follow);
        followingIcon = findViewById(R.id.following);
    }

    /**
     * Night mode picks the background, title and follow colours together. The single follow colour
     * tints both the button text and, through SRC_ATOP, the following icon, so the two follow
     * states always share one tint.
     */
    private void applyTheme() {
        int bg_color_res_id;
        int text_color_res_id;
        int follow_btn_color_res_id;

        if (isNightMode()) {
            bg_color_res_id = R.color.recycle_bg_dark;
            text_color_res_id = R.color.list_text_color_dark;
            follow_btn_color_res_id = R.color.White;


            followButton.setBackgroundResource(R.drawable.follow_night_button);
        } else {
            bg_color_res_id = R.color.recycle_bg_white;
            text_color_res_id = R.color.list_text_color_light;
            follow_btn_color_res_id = R.color.primaryColor;

            followButton.setBackgroundResource(R.drawable.follow_button);
        }

        rootView.setBackground(null);
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), bg_color_res_id));

        titleView.setTextColor(ContextCompat.getColor(getContext(), text_color_res_id));

        followButton.setTextColor(ContextCompat.getColor(getContext(), follow_btn_color_res_id));

        PorterDuffColorFilter filter = new PorterDuffColorFilter(
                ContextCompat.getColor(getContext(), follow_btn_color_res_id),
                PorterDuff.Mode.SRC_ATOP
        );
        followingIcon.setColorFilter(filter);
    }

    /**
     * Looks up the followed user, loading their following list from the mapper when the profile
     * has none, and switches to the following icon if it contains the follower. It starts from
     * the button on every bind, so a reused card does not keep a stale following state.
     */
    private void updateFollowState() {
        followButton.setVisibility(View.VISIBLE);
        followingIcon.setVisibility(View.GONE);
        UserDataMapper dataMapper = new UserDataMapper();
        // Resolves the followed user's profile from the one id carried by the follow event.
        List<UserProfile> userProfiles = dataMapper.getUserProfiles(
                Arrays.asList(new String[]{getPelnetoPost().getFollowEvent().getFollowedUserId()}));
        if (ListUtils.isNotEmpty(userProfiles)) {
            UserProfile userProfile = userProfiles.get(0);
            List<String> FollowingUserIds = userProfile.getFollowingUserIds();
            // Fallback when the profile carries no ids. It asks the mapper for the following ids,
            // resolves them to profiles and keeps only the ids of profiles that came back. If none
            // resolve, the list stays empty and the follow button remains visible.
            if (ListUtils.isEmpty(FollowingUserIds)) {
                List<String> userIds = dataMapper.getFollowingUserIds(userProfile.getUserId());
                List<UserProfile> followUserProfiles = dataMapper.getUserProfiles(userIds);
                if (ListUtils.isNotEmpty(followUserProfiles)) {
                    FollowingUserIds = dataMapper.getUserIds(followUserProfiles);
                }
            }
            if (ListUtils.isNotEmpty(FollowingUserIds)) {
                // profile is the follower, so the icon shows when the followed user's following
                // list already contains the follower.
                if (FollowingUserIds.contains(profile.getUserId())) {
                    followButton.setVisibility(View.GONE);
                    followingIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no handler set, every tap is ignored, including the follow toggles that never use
        // the handler.
        if (getFeedActionsHandler() == null) {
            return;
        }
        int viewId = v.getId();

        // The country from settings and the session token select the MyInterestsModel instance
        // that records the follow change.
        Settings settings = SettingsModel.getInstance().getSettings();
        String country = settings.getCountry();

        MyInterestsModel userFollowInterestModel = MyInterestsModel
                .getInstance(AppUtils.getSessionToken(), country);
        switch (viewId) {
            case R.id.follow:
                // The views swap straight after setFollowing, without using any result from it, so
                // the card shows the new state at once.
                userFollowInterestModel
                        .setFollowing(getContext(), profile, true);
                followButton.setVisibility(GONE);
                followingIcon.setVisibility(VISIBLE);
                break;
            case R.id.following:
                userFollowInterestModel
                        .setFollowing(getContext(), profile, false);
                followButton.setVisibility(VISIBLE);
                followingIcon.setVisibility(GONE);
                break;
            case R.id.list_card_content_wrapper:
            case R.id.following_list_card_content_wrapper:
            case R.id.following_friendProfilePicture:
                // Uses the post and position stored by the last bindPost.
                getFeedActionsHandler().onProfileClick(getPelnetoPost(), getPosition());
                break;
            default:
                break;
        }
    }

    @Override
    public void bindPost(Post pelnetoPost, int position) {
        if (rootView == null) {
            return;
        }

        // Posts without a follow event return before anything is stored, so a reused card keeps
        // its earlier content and listeners.
        if (pelnetoPost == null || pelnetoPost.getFollowEvent() == null) {
            return;
        }

        List<String> userIds = new ArrayList<>();
        userIds.add(pelnetoPost.getFollowEvent().getFollowerUserId());
        UserDataMapper dataMapper = new UserDataMapper();
        List<UserProfile> userProfiles = dataMapper.getUserProfiles(userIds);
        // An unresolved follower also stops the bind before the post, position, listeners or views
        // are updated.
        if (ListUtils.isEmpty(userProfiles)) {
            return;
        }

        //assigned global for following and unfollowing user
        profile = userProfiles.get(0);

        // The post must be stored before updateFollowState, which reads the follow event back
        // through getPelnetoPost.
        setPelnetoPost(pelnetoPost);
        setPosition(position);
        setClickListeners();

        // These run only after profile is set above, because each of them dereferences it.
        applyTheme();
        bindTitle(pelnetoPost);
        bindProfileImage(pelnetoPost);
        updateFollowState();
    }

    private void bindTitle(Post post) {

        Settings settings = SettingsModel.getInstance().getSettings();
        String timeDisplay = TimeUtils2.formatRelativeTime(post.getPublishedTime(), getContext());
        titleView.setFont(post.getLanguage(), Typeface.NORMAL);
        String titleToDisplay;
        int sourceText_color_res_id;
        titleToDisplay = profile.getName();
        sourceText_color_res_id = settings.isNightMode() ? R.color.list_source_text_dark : R.color.list_source_text_light;

        // The name is bold and the time is 85% size in the source text colour, joined as for
        // example "N started following you . 3h ago".
        SpannableString authorText = new SpannableString(titleToDisplay);
        authorText.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                authorText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        SpannableString timeText = new SpannableString(timeDisplay);
        timeText.setSpan(new RelativeSizeSpan(0.85f), 0, timeText.length(), 0);
        timeText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), sourceText_color_res_id)), 0, timeDisplay.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        titleView.setText(TextUtils.concat(authorText, " started following you . ", timeText));

        // Whatever the language, a large screen gets 15sp and any other screen gets 14sp.
        if (post.getLanguage().equalsIgnoreCase(Language.MALAYALAM.getCode())
                ||
                post.getLanguage().equalsIgnoreCase(Language.TAMIL.getCode())) {
            if (DimenUtils
                    .getInstance(getContext())
                    .isLargeScreen()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        } else {
            if (DimenUtils
                    .getInstance(getContext())
                    .isLargeScreen()) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        // The padding is reset to 5 on every bind, so a reused card does not keep the larger value
        // of 8, which applies only when extra padding and title spacing are both enabled.
        titleView.setPadding(0, 0, 0, 5);
        if (settings.isExtraPaddingEnabled() && settings.isTitleSpacingEnabled()) {
            titleView.setPadding(0, 0, 0, 8);
        }
    }

    private void bindProfileImage(Post post) {
        String profileImageUrl = buildImageUrl(profile.getProfileImageUrl());
        if (!TextUtils.isEmpty(profileImageUrl)) {
            profileImage.setVisibility(View.VISIBLE);
            try {
                // The default user icon serves both as the placeholder while loading and as the
                // image when the load fails.
                GlideApi
                        .with(profileImage.getContext())
                        .load(profileImageUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.drawable.ic_action_default_user)
                                .error(R.drawable.ic_action_default_user)
                        )
                        .into(profileImage);
            } catch (Exception e) {
                // An exception thrown while starting the load is only printed, and the picture
                // keeps whatever it showed before.
                e.printStackTrace();
            }
        } else {
            // No URL: the default vector icon is shown directly, and visibility is left as it was.
            VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(),
                    R.drawable.ic_action_default_user, null);
            profileImage.setImageDrawable(vectorDrawable);
        }
    }
}
