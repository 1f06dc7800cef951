/*
 * Shows a topic group's members in a one-page pager holding a SuggestionsFragment. launch turns
 * the group into JSON with TopicMapper and opens the screen for result 2578. onCreate parses that
 * JSON back only for the title and hands every extra unchanged to the fragment as its arguments.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.json.TopicMapper;
import com.pelneto.fragments.SuggestionsFragment;

/**
 * A group of topics (its members, to open and follow) in SuggestionsFragment, opened for the
 * result 2578. Extras: "topic" (the group as JSON), "lang", "isFromGroup", "isFromSource",
 * "tabPosition".
 */
public class TopicsSourcesTabbedActivity extends BaseToolbarActivity {

    /** The page shown first. */
    public static int startTabPosition = 0;

    public static void launch(Activity activity, BaseFeedItem group, String language) {
        Intent intent = new Intent(activity, TopicsSourcesTabbedActivity.class);
        intent.putExtra("isFromSource", false);
        // Whatever the static position is at launch time is written into the intent.
        intent.putExtra("tabPosition", startTabPosition);
        intent.putExtra("lang", language);
        intent.putExtra("isFromGroup", true);
        intent.putExtra("topic", TopicMapper.topicToJson(group).toString());
        activity.startActivityForResult(intent, 2578);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unreadable group only leaves the default title; the page is still built.
        try {
            setTitle(TopicMapper.jsonToTopic(new org.json.JSONObject(getIntent().getStringExtra("topic"))).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In a pager, so the fragment is told when it is shown, which starts its first load.
        ViewPager pager = findViewById(R.id.topic_viewpager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SuggestionsFragment fragment = new SuggestionsFragment();
                // The fragment gets the whole extras bundle, so it reads "topic", "lang",
                // "isFromGroup" and the other keys itself.
                fragment.setArguments(getIntent().getExtras());
                return fragment;
            }

            @Override
            public int getCount() {
                // Always one page, whatever "tabPosition" says.
                return 1;
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("tabPosition", startTabPosition));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_container;
    }
}
