/*
 * Lets the user send a story to friends. onCreate builds a RecyclerView in code, places it in the
 * layout's container, and loads the people the user follows on the default pool. The Send item
 * copies the adapter's selection, and send posts it with the story on the post pool. The screen
 * closes only when the server answers 200, so a failed send can be tried again.
 */
package com.pelneto.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.adapters.FriendsTossAdapter;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.UserProfile;
import com.pelneto.listeners.AdapterListener;
import com.pelneto.listeners.BlockListener;
import com.pelneto.listeners.ViewListener;
import com.pelneto.net.HttpResponse;
import com.pelneto.net.RequestExecutor;
import com.pelneto.net.RequestParams;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a story ("hash") to friends: the people the user follows are listed with check boxes
 * (FriendsTossAdapter) and Send posts the story and the picked ids to /api/v2/stories/toss.
 */
public class TossActivity extends BaseToolbarActivity implements BlockListener, AdapterListener, ViewListener {

    /**
     * Holds the friend list and the check-box selection read by the Send item.
     */
    private FriendsTossAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Send to Friends");
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendsTossAdapter(this);
        list.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.fragment_container)).addView(list);
        new AsyncTask<Void, Void, List<UserProfile>>() {
            @Override
            protected List<UserProfile> doInBackground(Void... voids) {
                UserDataMapper mapper = new UserDataMapper();
                List<UserProfile> friends = new ArrayList<>();
                // Ids of the users followed under the session token are turned into profiles, and
                // profiles that come back null are dropped.
                for (UserProfile friend : mapper.fetchProfiles(mapper.getFollowingIds(AppUtils.getSessionToken())))
                    if (friend != null) friends.add(friend);
                return friends;
            }

            @Override
            protected void onPostExecute(List<UserProfile> friends) {
                // Runs on the main thread, so the adapter is updated there.
                adapter.setFriends(friends, false);
            }
        }.executeOnExecutor(RequestExecutor.defaultPool);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is the one onOptionsItemSelected checks for.
        menu.add(0, 1, 0, "Send").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // A new list is made from the selected ids, so the request works on its own copy.
            send(new ArrayList<>(adapter.getSelectedIds()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void send(final List<String> friendIds) {
        // No request is made without at least one friend.
        if (friendIds.isEmpty()) {
            ToastUtils.showSimpleToast(getApplicationContext(), "Pick a friend first");
            return;
        }
        // Read here on the main thread and captured for the background task.
        final String hash = getIntent().getStringExtra("hash");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                android.net.Uri.Builder builder = AppUtils.newCommonUriBuilder().appendPath("api").appendPath("v2")
                        .appendPath("stories").appendPath("toss").appendQueryParameter("hash", hash)
                        .appendQueryParameter("isMagazine", String.valueOf(getIntent().getBooleanExtra("isMagazine", false)));
                for (String id : friendIds)
                    builder.appendQueryParameter("aI", id);
                RequestParams params = new RequestParams();
                params.setUrl(builder.build().toString());
                params.setMethod("POST");
                HttpResponse response = RequestExecutor.getInstance().execute(params);
                // A missing response or any status other than 200 counts as a failure.
                return response != null && response.getStatusCode() == 200;
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                ToastUtils.showSimpleToast(getApplicationContext(), sent ? "Sent" : "Couldn't send");
                // On failure the screen stays open with the selection kept, so Send can be pressed
                // again.
                if (sent) finish();
            }
        }.executeOnExecutor(RequestExecutor.postPool);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
