package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelneto.R;
import com.pelneto.cards.SessionManager;
import com.pelneto.fragments.FollowListFragment;
import com.pelneto.listeners.StateListener;
import com.pelneto.util.ApiUrls;

/**
 * People to discover for the signed-in user: FollowActivity's list with a discover page type.
 * SessionManager tells it when the session is saved again (notifyDiscover), and the list is
 * then rebuilt; on sign-out it closes.
 */
public class DiscoverActivity extends FollowActivity implements StateListener {

    public static final int REQUEST_CODE = 7891;

    /** url: the backend the people come from (the host setting the app uses everywhere). */
    public static void start(Activity activity, String url, int discoverType) {
        Intent intent = new Intent(activity, DiscoverActivity.class);
        intent.putExtra(ApiUrls.userId, SessionManager.getInstance().getUser().getUserId());
        intent.putExtra(ApiUrls.type, discoverType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SessionManager.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The discover pages load when they are shown (FollowListFragment.setUserVisibleHint).
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null)
            fragment.setUserVisibleHint(true);
    }

    @Override
    protected void onStop() {
        SessionManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onSignedIn() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof FollowListFragment)
            ((FollowListFragment) fragment).refreshList();
    }

    @Override
    public void onSignedOut() {
        finish();
    }
}
