package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.adapters.BlockedPeopleAdapter;
import com.pelneto.cards.ArticleTagger;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.data.UserProfile;
import com.pelneto.listeners.BlockListener;
import com.pelneto.net.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The people the signed-in user blocked (from Settings); a row's remove button unblocks one.
 */
public class BlockActivity extends BaseToolbarActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BlockActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.blocked_people));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new BlockedPeopleFragment()).commit();
        }
    }

    /** The list: the blocked ids of the user's profile, and their profiles. */
    public static class BlockedPeopleFragment extends Fragment implements BlockListener {

        private BlockedPeopleAdapter adapter;
        private SwipeRefreshLayout swipeRefreshLayout;
        private ProgressBar progressBar;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.block_friends, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView recyclerView = view.findViewById(R.id.followers_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new BlockedPeopleAdapter(this);
            recyclerView.setAdapter(adapter);
            progressBar = view.findViewById(R.id.content_loader);
            swipeRefreshLayout = view.findViewById(R.id.swipe_layout);
            swipeRefreshLayout.setOnRefreshListener(this::load);
            load();
        }

        private static String userId() {
            SessionManager session = SessionManager.getInstance();
            return session.isLoggedIn() && session.getUser() != null ? session.getUser().getId() : null;
        }

        private void load() {
            new AsyncTask<String, String, List<UserProfile>>() {
                @Override
                protected List<UserProfile> doInBackground(String... params) {
                    UserDataMapper mapper = new UserDataMapper();
                    List<String> ids = mapper.getHiddenIds(userId());
                    return ids == null || ids.isEmpty() ? new ArrayList<>() : mapper.getProfiles(ids);
                }

                @Override
                protected void onPostExecute(List<UserProfile> profiles) {
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setItems(profiles);
                }
            }.executeOnExecutor(RequestExecutor.defaultPool);
        }

        @Override
        public void onUnblockRequested(int position, boolean unblock) {
            if (position < 0 || position >= adapter.getItems().size()) return;
            UserProfile user = adapter.getItem(position);
            if (user.getId() == null) return;
            List<UserProfile> items = new ArrayList<>(adapter.getItems());
            items.remove(position);
            adapter.setItems(items);
            new ArticleTagger().unfollowArticles(userId(), Arrays.asList(user));
        }
    }
}
