package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.R;
import com.pelneto.cards.AuthorSyncTask;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.UserProfile;
import com.pelneto.fragments.ProfileFragment;
import com.pelneto.net.RequestExecutor;

import java.util.List;

/**
 * Another person's profile: ProfileFragment with "nwI" = the person's id, "isFriend",
 * "following" and the name and pictures of the kept profile. Closes with RESULT_OK when the user followed or unfollowed the person here.
 */
public class FriendsActivity extends AppCompatActivity implements ProfileFragment.FollowStateListener {

    public static final int REQUEST_CODE = 7892;

    private boolean changed;

    public static void start(Activity activity, String userId, boolean following) {
        Intent intent = new Intent(activity, FriendsActivity.class);
        intent.putExtra("nwI", userId);
        intent.putExtra("following", following);
        activity.startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        if (savedInstanceState == null) {
            final String id = getIntent().getStringExtra("nwI");
            UserProfile profile = new UserDataMapper().getProfile(id);
            if (profile != null) {
                showProfile(profile);
                return;
            }
            // A person the device hasn't kept (found by a search, opened by a link): their profile
            // is fetched from the server and kept first.
            new AuthorSyncTask(id) {
                @Override
                protected void onPostExecute(List<UserProfile> fetched) {
                    if (!isFinishing()) showProfile(fetched.isEmpty() ? null : fetched.get(0));
                }
            }.executeOnExecutor(RequestExecutor.defaultPool);
        }
    }

    private void showProfile(UserProfile profile) {
        Bundle args = new Bundle();
        args.putString("nwI", getIntent().getStringExtra("nwI"));
        args.putBoolean("following", getIntent().getBooleanExtra("following", false));
        args.putBoolean("isFriend", true);
        if (profile != null) {
            args.putString("displayName", profile.getName());
            args.putString("profileImgURL", profile.getPath());
            args.putString("coverImgURL", profile.getCoverImageUrl());
            args.putString("pelnetoId", profile.getVideoId());
        }
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onFollowStateChanged(boolean isFollowing) {
        changed = true;
    }

    @Override
    public void finish() {
        setResult(changed ? RESULT_OK : RESULT_CANCELED, new Intent());
        super.finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
