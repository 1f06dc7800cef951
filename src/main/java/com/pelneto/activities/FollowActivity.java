/*
 * Hosts a FollowListFragment for one user and one list type, both passed in intent extras keyed by
 * ApiUrls.userId and ApiUrls.type. onCreate reads the extras and adds the fragment unless one is
 * already in the container. It then sets the title from the type and applies a night-mode
 * background. The changed flag decides whether finish reports RESULT_OK or RESULT_CANCELED to a
 * caller that used REQUEST_CODE_FOLLOW. A child activity returning RESULT_OK sets that flag, and
 * the fragment can also set it through onFollowStateChanged.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.cards.SettingsModel;
import com.pelneto.fragments.FollowListFragment;
import com.pelneto.fragments.ProfileFragment;
import com.pelneto.tasks.FollowersCallback;
import com.pelneto.util.ApiUrls;

public class FollowActivity extends BaseToolbarActivity
    implements FollowersCallback, ProfileFragment.FollowStateListener {

  /**
   * These type codes travel in the ApiUrls.type extra. Only codes 0 to 4 get a title in
   * setFollowTitle; codes 5 to 7 keep whatever title the activity already has.
   */
  public static int TYPE_FOLLOWERS = 0;
  public static int TYPE_FOLLOWING = 1;
  public static int TYPE_DISCOVER_ONE = 2;
  public static int TYPE_DISCOVER_TWO = 3;
  public static int TYPE_DISCOVER_THREE = 4;
  public static int TYPE_EXTRA_FIVE = 5;
  public static int TYPE_EXTRA_SIX = 6;
  public static int TYPE_EXTRA_SEVEN = 7;
  public static int REQUEST_CODE_FOLLOW = 7890;
  private FrameLayout fragmentContainer;
  private FollowListFragment followFragment;
  private String userName;
  private int followType;

  private static Intent createIntent(Activity activity, String userName, int followType) {
    Intent intent = new Intent(activity, FollowActivity.class);
    intent.putExtra(ApiUrls.userId, userName);
    intent.putExtra(ApiUrls.type, followType);
    return intent;
  }

  private void applyBackgroundColor() {
    int bgColor = R.color.recycle_bg_white;
    SettingsModel instance = SettingsModel.getInstance();
    boolean mode = instance.getSettings().isNightMode();
    if (mode) {
      bgColor = R.color.recycle_bg_dark;
    }
    fragmentContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),bgColor));
  }

  public static void startForResult(Activity activity, String userName, int followType) {
    activity.startActivityForResult(createIntent(activity, userName, followType),
        REQUEST_CODE_FOLLOW);
  }

  public void bindViews() {
    fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
    userName = getIntent().getStringExtra(ApiUrls.userId);
    // A missing type extra defaults to 0, which is TYPE_FOLLOWERS.
    followType = getIntent().getIntExtra(ApiUrls.type, 0);
  }

  public void showFollowFragment() {
    // After a configuration change the fragment manager restores the fragment itself, so finding
    // one here avoids adding a duplicate.
    followFragment = (FollowListFragment) getSupportFragmentManager()
        .findFragmentById(fragmentContainer.getId());
    if (followFragment != null) {
      return;
    }
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    followFragment = new FollowListFragment();
    Bundle bundle = new Bundle();
    bundle.putString(ApiUrls.userId, userName);
    bundle.putInt(ApiUrls.type, followType);
    followFragment.setArguments(bundle);
    fragmentTransaction.add(fragmentContainer.getId(), followFragment);
    fragmentTransaction.commit();
  }

  public void setFollowTitle() {
    if (followType == TYPE_FOLLOWERS) {
      setTitle(R.string.followers_header);
    } else if (followType == TYPE_FOLLOWING) {
      setTitle(R.string.following_header);
    } else if (followType == TYPE_DISCOVER_ONE ||
        followType == TYPE_DISCOVER_THREE ||
        followType == TYPE_DISCOVER_TWO) {
      setTitle(R.string.discover_header);
    }
  }

  /**
   * Starts as false, so leaving the screen with no follow changes returns RESULT_CANCELED.
   */
  private boolean changed = false;

  @Override public void finish() {
    // An empty Intent is passed in both cases, so the caller always receives a non-null data
    // Intent.
    Intent mIntent = new Intent();
    if (changed) {
      setResult(Activity.RESULT_OK, mIntent);
    } else {
      setResult(Activity.RESULT_CANCELED, mIntent);
    }
    super.finish();
    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any RESULT_OK from a child, whatever its request code, marks the list as changed and calls
    // setUserVisibleHint(true) on the fragment again.
    if (resultCode == Activity.RESULT_OK) {
      changed = true;
      followFragment.setUserVisibleHint(true);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    super.onCreate(savedInstanceState);
    bindViews();
    showFollowFragment();
    setFollowTitle();
    applyBackgroundColor();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return false;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_follow;
  }

  @Override protected int getContentType() {
    return 1;
  }

  @Override public void onFollowStateChanged(boolean state) {
    // The latest state replaces the flag as is, so a false here can undo an earlier true set by
    // onActivityResult.
    changed = state;
  }
}
