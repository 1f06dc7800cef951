/*
 * Hosts one search fragment chosen by the "type" extra: SearchResultsFragment for RESULTS_TYPE or
 * MagazineSearchFragment for SUGGESTIONS_TYPE, each given the "lang" and "mzid" extras as
 * arguments. The fragment is added only on first creation; after recreation, the existing one is
 * looked up from the container instead. On finish, the active fragment's saveSelection runs before
 * the activity closes.
 */
package com.pelneto.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelneto.R;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.ArticlePost;
import com.pelneto.fragments.MagazineSearchFragment;
import com.pelneto.fragments.SearchResultsFragment;
import com.pelneto.net.NetworkStatus;

public class SearchActivity extends AppCompatActivity {

    MagazineSearchFragment suggestionsFragment;
    SearchResultsFragment resultsFragment;

    /**
     * NONE_TYPE is 0 by default, the same value readTypeExtra falls back to, so a missing extra
     * shows no fragment.
     */
    private int type = NONE_TYPE;
    public static int RESULTS_TYPE = 2;
    public static int SUGGESTIONS_TYPE = 1;
    public static int NONE_TYPE;
    public static int REQUEST_CODE = 5444;

    /**
     * articlePost must not be null because its slug is read; "lang" is taken from the current
     * settings' country code.
     */
    private static Intent createIntent(Activity context, ArticlePost articlePost, int type) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("lang", SettingsModel.getInstance().getSettings().getCountryCode());
        intent.putExtra("mzid", articlePost.getSlug());
        return intent;
    }

    public static void start(Activity context, ArticlePost articlePost, int type) {
        context.startActivityForResult(createIntent(context, articlePost, type), REQUEST_CODE);
    }

    public void readTypeExtra() {
        // Must run before showFragment and finish, both of which branch on type.
        type = getIntent().getIntExtra("type", 0);
    }

    public void showFragment() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (type == RESULTS_TYPE) {
            resultsFragment = new SearchResultsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("lang", getIntent().getStringExtra("lang"));
            bundle.putString("mzid", getIntent().getStringExtra("mzid"));
            resultsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fragment_container, resultsFragment);

        } else if (type == SUGGESTIONS_TYPE) {
            suggestionsFragment = new MagazineSearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("lang", getIntent().getStringExtra("lang"));
            bundle.putString("mzid", getIntent().getStringExtra("mzid"));
            suggestionsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fragment_container, suggestionsFragment);
        }
        // When type matches neither constant, this commits an empty transaction and leaves the
        // container blank.
        fragmentTransaction.commit();
    }

    @Override
    public void finish() {
        if (type == SUGGESTIONS_TYPE && suggestionsFragment != null) {
            // The selection is saved before super.finish, while the fragment is still attached.
            suggestionsFragment.saveSelection();
        }
        if (type == RESULTS_TYPE && resultsFragment != null) {
            resultsFragment.saveSelection();
        }
        super.finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Network info is refreshed before super.onCreate.
        NetworkStatus.getInstance(this).refreshNetworkInfo(this);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        setContentView(R.layout.activity_search);
        getWindow().setBackgroundDrawable(null);
        readTypeExtra();
        // On recreation, the FragmentManager already restores the fragment, and adding it again
        // would stack a second copy, so only the reference that finish needs is recovered.
        if (savedInstanceState == null) {
            showFragment();
        } else if (type == RESULTS_TYPE) {
            resultsFragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if (type == SUGGESTIONS_TYPE) {
            suggestionsFragment = (MagazineSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }
}
