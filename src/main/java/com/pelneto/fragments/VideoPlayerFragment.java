/*
 * Plays a YouTube video full screen inside the fragment, using the android-youtube-player library.
 * parseArguments reads the bundle, may take the URL from a stored story, and reduces the URL to a
 * video id. onCreateView then enters full screen and registers the player listener, and onReady
 * loads that id from the start. Leaving full screen finishes the host activity. The player
 * reference is paused and dropped on stop and when state is saved.
 */
package com.pelneto.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.StoryRepository;
import com.pelneto.data.Post;
import com.pelneto.util.ListUtils;
import com.pelneto.util.StringUtils;

public class VideoPlayerFragment extends Fragment {
    /**
     * Empty until parseArguments finds an id. It stays empty if parsing fails, and is then what
     * onReady loads.
     */
    private String videoId = "";
    private com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView playerView;
    /**
     * Set in onReady and cleared in onStop and onSaveInstanceState, so null means no player is
     * usable.
     */
    public com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer;
    Post videoItem;
    String link;
    String lang;
    boolean showFromUrl;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        youTubePlayer = null;
        super.onSaveInstanceState(outState);
    }

    /**
     * The URL comes from "url", unless "link" is set and showFromUrl is false. In that case the
     * stored story's first item owner is used, falling back to the story's group when that is
     * blank. The story can also supply the language.
     */
    private void parseArguments() {
        try {
            Bundle bundle = getArguments();
            String url = bundle.getString("url");
            link = bundle.getString("link");
            lang = bundle.getString("lang");
            showFromUrl = bundle.getBoolean("showFromUrl", false);
            String analyticsScreen = AnalyticsEvents.Screen.video.getViewName();
            if (!TextUtils.isEmpty(link) && !showFromUrl) {
                videoItem = StoryRepository.getInstance().getStoryById(link);
                if (videoItem != null) {
                    if (ListUtils.hasItems(videoItem.getItems())) {
                        url = videoItem.getItems().get(0).getOwner();
                    }
                    if (StringUtils.isBlank(url)) {
                        url = videoItem.getGroup();
                    }
                    if (TextUtils.isEmpty(lang)) {
                        lang = videoItem.getLanguage();
                    }
                }
            }
            Analytics.getInstance().track(AnalyticsEvents.buildViewLoadParams(AnalyticsEvents.Screen.video.getViewName(), null, link, url, lang));
            // Drops a playlist suffix, for example watch?v=ID&list=L becomes watch?v=ID.
            if (url.contains("list")) {
                url = url.split("&list")[0];
            }

            // Embed-style URL: the query is removed and the last path segment is kept, so
            // .../embed/ID?autoplay=1 gives ID.
            if (url.contains("autoplay")) {
                String[] split = url.split("\\?");
                split = split[0].split("/");
                videoId = split[split.length - 1];
            } else if (url.contains("=")) {
                String[] split = url.split("[?&]v=");
                if (split.length < 2) {
                    split = url.split("=");
                }
                split = split[split.length - 1].split("[?&#]");
                videoId = split[0];
            } else {
                String[] split = url.split("/");
                videoId = split[split.length - 1];
            }

        } catch (Exception ex) {
            Log.d("Video", "Unable to load video");
        }
    }

    @Override
    public void onStop() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        youTubePlayer = null;
        super.onStop();
    }

    /**
     * parseArguments has to run before initPlayer, since the onReady callback reads videoId.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_you_tube_api, container, false);
        parseArguments();
        RelativeLayout layout = view.findViewById(R.id.ad_layout);
        playerView = view.findViewById(R.id.youtube_player_view);
        // The player view observes the fragment lifecycle, so the library handles its own
        // lifecycle events.
        getLifecycle().addObserver(playerView);
        playerView.enterFullScreen();
        playerView.addFullScreenListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Exiting full screen closes the whole host activity, not only this fragment.
                getActivity().finish();
            }

            @Override
            public void onYouTubePlayerEnterFullScreen() {

            }
        });
        initPlayer();
        return view;
    }

    /**
     * The video is loaded only once the player reports ready, starting at second 0.
     */
    private void initPlayer() {
        playerView.addYouTubePlayerListener(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener() {
            @Override
            public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer ytPlayer) {
                youTubePlayer = ytPlayer;
                youTubePlayer.loadVideo(videoId, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
