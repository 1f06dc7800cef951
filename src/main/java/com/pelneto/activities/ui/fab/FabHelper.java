/*
 * Sets the floating action button's icon, stores the feed type on it and shows it, in a single
 * static call.
 */
package com.pelneto.activities.ui.fab;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneto.R;

/**
 * The feed's buzz button, which opens the top tweets of a story or a topic.
 */
public class FabHelper {

    /** Gives the button the tweets icon and shows it; the feed type is what the button opens the buzz of. */
    public static void updateFab(FloatingActionButton fab, String feedType) {
        fab.setImageDrawable(ContextCompat.getDrawable(fab.getContext(), R.drawable.ic_twitter));
        // The tag carries the feed type, so whoever handles the button's click can read it from
        // the view.
        fab.setTag(feedType);
        fab.show();
    }
}
