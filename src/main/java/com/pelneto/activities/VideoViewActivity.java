/*
 * Builds the player's arguments from the launching intent and adds VideoPlayerFragment only once.
 * The intent also sets the portrait lock and the title, preferring a "title" extra over "text".
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.R;
import com.pelneto.fragments.VideoPlayerFragment;

/**
 * Plays one video full screen in a VideoPlayerFragment, for result 9000. The video is the one of
 * the story "link" when it is stored, else "url". A buzz card hands its clip over with "hash" and
 * "url" and "orientation" 1 (portrait), and then the url is played as given.
 */
public class VideoViewActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 9000;

    public static void start(Activity activity, String url, String storyId, String lang) {
        start(activity, url, storyId, lang, null);
    }

    /** text is the video's title (or the page's caption for it). */
    public static void start(Activity activity, String url, String storyId, String lang, String text) {
        // Every extra is put even when its value is null, so each key exists in the intent
        // whatever its value.
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("link", storyId);
        intent.putExtra("lang", lang);
        intent.putExtra("text", text);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        Intent intent = getIntent();
        if (intent.getIntExtra("orientation", 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String title = intent.hasExtra("title") ? intent.getStringExtra("title") : intent.getStringExtra("text");
        if (title != null) {
            setTitle(title);
        }
        // On recreation the FragmentManager restores the fragment it already holds; adding another
        // would stack a second player.
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("url", intent.getStringExtra("url"));
        args.putString("lang", intent.getStringExtra("lang"));
        // hasExtra is true for a key put with a null value, so intents built by start always take
        // this branch. The "hash" branch serves intents that carry no "link" key.
        if (intent.hasExtra("link")) {
            args.putString("link", intent.getStringExtra("link"));
        } else {
            args.putString("link", intent.getStringExtra("hash"));
            // showFromUrl is true only when a url came with the hash: a clip url gives true, a
            // hash alone gives false.
            args.putBoolean("showFromUrl", intent.getStringExtra("url") != null);
        }
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.video_fragment_container, fragment).commit();
    }
}
