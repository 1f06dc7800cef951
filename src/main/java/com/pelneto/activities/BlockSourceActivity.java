package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.fragments.BlockedFriendsFragment;
import com.pelneto.util.ApiUrls;
import com.pelneto.util.AppUtils;

/**
 * The sources the user blocked (from Settings), in BlockedFriendsFragment: a row opens the
 * source, its remove button unblocks it.
 */
public class BlockSourceActivity extends BaseToolbarActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BlockSourceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.blocked_source));
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(ApiUrls.userId, AppUtils.getDeviceId());
            BlockedFriendsFragment fragment = new BlockedFriendsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
