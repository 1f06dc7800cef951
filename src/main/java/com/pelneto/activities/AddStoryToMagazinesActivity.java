package com.pelneto.activities;

import android.os.Bundle;

import com.pelneto.R;
import com.pelneto.activities.base.BaseToolbarActivity;
import com.pelneto.fragments.SuggestionsFragment2;

/**
 * Picks the magazine a story goes into: SuggestionsFragment2 in its picker mode (type 0) for the
 * story named by the "link" extra; the fragment closes this screen once the story is added.
 */
public class AddStoryToMagazinesActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add to Magazine");
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("type", 0);
            args.putString("link", getIntent().getStringExtra("link"));
            if (getIntent().hasExtra("CT")) args.putString("CT", getIntent().getStringExtra("CT"));
            SuggestionsFragment2 fragment = new SuggestionsFragment2();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
