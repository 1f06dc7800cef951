/*
 * Controls the overlay around an embedded YouTube player inside a feed card. A tap on the panel
 * opens the post, a tap on the audio wrapper toggles a mute setting kept in preferences, and a
 * countdown shows the time left. As a player listener it learns the video duration in
 * onVideoDuration, which starts the countdown; it also clears the panel background on state
 * changes, pauses when the app is in the background and resizes the root for full screen.
 * stopTimerAndReport ends the countdown and logs watch time from the duration and the seconds left
 * at the last tick. Each constructor sets one of the two card types, and bindViews and the click
 * handlers use whichever is non-null.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.data.Post;
import com.pelneto.util.AppPreferences;
import com.pelneto.views.BuzzCardView;
import com.pelneto.views.VideoPostCardView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;

public class VideoPanel extends AbstractYouTubePlayerListener implements YouTubePlayerFullScreenListener {

    private final View root;
    private Context context;
    private View panel;
    private TextView timerView;
    private CountDownTimer countDown;
    private BuzzCardView feedCard;
    private VideoPostCardView feedItem;
    private LinearLayout cardWrapper;
    private com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer player;
    private ImageView audioIcon;
    private Post videoInfo;
    private String source;
    /**
     * Seconds left on the countdown at its latest tick; 0 until a tick happens and again after
     * each report.
     */
    private long watchedSeconds = 0;
    /**
     * The video duration in whole seconds, set from onVideoDuration.
     */
    private long currentSecond = 0;
    private final com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker progressTracker;

    public VideoPanel(Context context, View root, BuzzCardView feedCard, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer player, YouTubePlayerView ytPlayerView, Post videoInfo, String source) {
        super();
        this.root = root;
        this.context = context;
        this.feedCard = feedCard;
        this.player = player;
        this.videoInfo = videoInfo;
        this.source = source;
        progressTracker = new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker();
        // The tracker is registered with the player before the views are bound.
        player.addListener(progressTracker);
        bindViews(root);

    }

    public VideoPanel(Context context, View root, VideoPostCardView item, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer player, YouTubePlayerView ytPlayerView, Post videoInfo, String source) {
        super();
        this.root = root;
        this.context = context;
        feedItem = item;
        this.player = player;
        this.videoInfo = videoInfo;
        this.source = source;
        progressTracker = new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker();
        player.addListener(progressTracker);
        bindViews(root);
    }

    private void bindViews(View root) {
        panel = root.findViewById(R.id.panel);
        // The audio wrapper and icon come from whichever card is set; if both were set, the
        // VideoPostCardView lookup would win.
        if ((feedCard) != null) {
            cardWrapper = (LinearLayout) feedCard.findViewById(R.id.card_audio_wrapper);
            audioIcon = (ImageView) feedCard.findViewById(R.id.audio_icon);
        }
        if((feedItem) != null) {
            cardWrapper = (LinearLayout) feedItem.findViewById(R.id.card_audio_wrapper);
            audioIcon = (ImageView) feedItem.findViewById(R.id.audio_icon);
        }
        timerView = (TextView) root.findViewById(R.id.timer);
        // The timer view shows the author until the countdown starts.
        if (videoInfo != null) {
            timerView.setText(videoInfo.getAuthor());
        }

        // A VideoPostCardView is preferred, and it also selects the card before opening the post;
        // in both cases the inline video is stopped afterwards.
        panel.setOnClickListener(v -> {
            if (feedItem != null) {
                feedItem.getFeedActionsHandler().selectCard(feedItem);
                feedItem.getFeedActionsHandler().openPost(feedItem.getPelnetoPost(), feedItem.getPosition());
                feedItem.stopVideo(null);
            } else {
                if (feedCard != null) {
                    feedCard.getFeedActionsHandler().openPost(feedCard.getPelnetoPost(), feedCard.getPosition());
                    feedCard.stopVideo(null);
                }
            }
        });

        cardWrapper.setOnClickListener(v -> {
            // The "muteVideo" preference defaults to true, so a missing key counts as muted. Each
            // tap flips the volume between 0 and 100 and stores the new state.
            if (!AppPreferences.getInstance().getBoolean("muteVideo", true)) {
                audioIcon.setImageResource(R.drawable.video_mute_icon);
                player.setVolume(0);
                AppPreferences.getInstance().putBoolean("muteVideo", true);
            } else {
                audioIcon.setImageResource(R.drawable.video_unmute_icon);
                player.setVolume(100);
                AppPreferences.getInstance().putBoolean("muteVideo", false);
            }
        });

        // Applies the stored state to the player and the icon at bind time; writing the value back
        // stores the default, so the key exists afterwards.
        boolean isMuted = AppPreferences.getInstance().getBoolean("muteVideo", true);
        if (isMuted) {
            audioIcon.setImageResource(R.drawable.video_mute_icon);
            player.setVolume(0);
            AppPreferences.getInstance().putBoolean("muteVideo", true);
        } else {
            audioIcon.setImageResource(R.drawable.video_unmute_icon);
            player.setVolume(100);
            AppPreferences.getInstance().putBoolean("muteVideo", false);
        }
    }

    /**
     * Passing true, or having no author, shows "00:00".
     */
    public void updateTimerText(boolean empty) {
        if (!empty && videoInfo != null && videoInfo.getAuthor() != null)
            timerView.setText(videoInfo.getAuthor());
        else
            timerView.setText("00:00");
    }

    /**
     * Stretches the root to fill its parent in both directions. onYouTubePlayerExitFullScreen() undoes this by setting the
     * height back to wrap content.
     */
    @Override
    public void onYouTubePlayerEnterFullScreen() {
        ViewGroup.LayoutParams relParams = root.getLayoutParams();
        relParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        relParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        root.setLayoutParams(relParams);
    }

    @Override
    public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
    }

    @Override
    public void onVideoDuration(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float duration) {
        // The float duration is truncated to whole seconds; for example, 125.7 becomes 125 and
        // starts a 125000 ms countdown.
        setCurrentSecond((int) duration);
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        // Restores the height to wrap content; the width stays matched to the parent.
        ViewGroup.LayoutParams relParams = root.getLayoutParams();
        relParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        relParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        root.setLayoutParams(relParams);
    }

    @Override
    public void onStateChange(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState playerState) {
        // Playing, paused, cued and buffering all clear the panel background; other states leave
        // it as it is.
        if ((playerState == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PLAYING) || (playerState == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PAUSED) || (playerState == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.VIDEO_CUED)) {
            panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
        if (playerState == com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.BUFFERING) {
            panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
    }

    private void setCurrentSecond(int second) {
        currentSecond = second;
        this.startTimer(second * 1000);
    }

    // Counts down the remaining time and shows it in the timer view.
    public void startTimer(int timeLeft) {
        // Any earlier countdown is cancelled, so only one runs per panel, for example when the
        // duration is reported again.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }

        countDown = new CountDownTimer(timeLeft, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, and ticks come once per second.
                int totalSeconds = (int) millisUntilFinished / 1000;
                watchedSeconds = totalSeconds;

                // Example: 3725 seconds gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3600
                // - 120 = 5, shown as "01:02:05"; 125 seconds shows as "02:05".
                int hours = totalSeconds / 3600;
                int minutes = (totalSeconds / 60) - (hours * 60);
                int seconds = totalSeconds - hours * 3600 - minutes * 60;

                String timeLeftFormatted = String.format("%02d:%02d:%02d"
                        , hours
                        , minutes,
                        seconds);

                if (hours <= 0) {
                    timeLeftFormatted = String.format("%02d:%02d", minutes,
                            seconds);
                }
                timerView.setText(timeLeftFormatted);
            }

            @Override
            public void onFinish() {
                // When the countdown ends the author is shown again, or "00:00" if there is none.
                updateTimerText(false);
            }
        };
        countDown.start();
    }

    // Pauses playback when the app is not in the foreground.
    @Override
    public void onCurrentSecond(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float duration) {
        // Runs on every progress report from the player, so playback pauses at the first report
        // after the app leaves the foreground; the reported time is not used.
        if (!Application.isInForeground())
            youTubePlayer.pause();

    }

    // Stops the countdown and reports how long the video was watched.
    public void stopTimerAndReport() {
        // Reports only while a countdown exists, so a second call without a new countdown logs
        // nothing.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
            updateTimerText(true);

            // With no tick yet, the remaining time equals the duration, so the reported watch time
            // is 0.
            if (watchedSeconds == 0)
                watchedSeconds = currentSecond;

            // Watch time is the duration minus the seconds left. For example, a duration of 120
            // with 90 left at the last tick reports 30, tagged with the source.
            if (feedCard != null)
                Analytics.getInstance().logEvent(AnalyticsEvents.videoWatched(feedCard.getPelnetoPost().getPostId(), (currentSecond - watchedSeconds), source));
            else if (feedItem != null)
                Analytics.getInstance().logEvent(AnalyticsEvents.videoWatched(feedItem.getPelnetoPost().getPostId(), (currentSecond - watchedSeconds), source));
            // Cleared so that the next countdown starts from a fresh value.
            watchedSeconds = 0;
        }
    }

}
