/*
 * Follows a first run from SplashScreenActivity through OnBoardActivity to HomeActivity, picking
 * the tile whose language code is hi. It then checks the home feed against the stories that
 * stubs/server/seed.json lists for that language. Screens.followNext carries control from one
 * started activity to the next. Screens.layout makes the tile list lay out its children before
 * they are searched.
 */
package com.pelneto;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.OnBoardActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.adapters.TopicGridAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home job: a first run picks Hindi and home shows Hindi stories. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void hindiTileOpensHomeWithHindiStories() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Screens.idle();
        Activity onBoard = Screens.followNext(splash);
        assertTrue("first run should open OnBoardActivity, got " + onBoard, onBoard instanceof OnBoardActivity);

        RecyclerView tiles = onBoard.findViewById(R.id.topic_tilas);
        Screens.layout(tiles);
        String lang = "hi";
        View hindi = null;
        // Only laid-out children are searched; each child's adapter position gives its
        // TopicGridAdapter item, whose getSecond() holds the language code, and the last match
        // wins.
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (lang.equals(((TopicGridAdapter) tiles.getAdapter()).getItem(tiles.getChildAdapterPosition(tiles.getChildAt(i))).getSecond()))
                hindi = tiles.getChildAt(i);
        assertNotNull("no Hindi tile on the language screen (" + tiles.getChildCount() + " tiles)", hindi);
        hindi.findViewById(R.id.languageCard).performClick();
        Screens.idle();

        Activity home = Screens.followNext(onBoard);
        assertTrue("a language pick should open HomeActivity, got " + home, home instanceof HomeActivity);
        RecyclerView feed = Screens.homeFeed(home);
        assertNotNull("no HomeFeedFragment feed list", feed);

        Set<String> titles = new HashSet<>();
        // The expected titles come straight from the seed file, read relative to the working
        // directory, rather than from the running store.
        JSONArray stories = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getJSONArray("stories");
        for (int i = 0; i < stories.length(); i++)
            if (lang.equals(stories.getJSONObject(i).getString("lang")))
                titles.add(stories.getJSONObject(i).getString("title"));
        int matched = 0;
        // Counts laid-out cards whose title is a Hindi seed title, skipping cards with no
        // list_card_title view; one match is enough.
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView title = feed.getChildAt(i).findViewById(R.id.list_card_title);
            if (title != null && titles.contains(title.getText().toString()))
                matched++;
        }
        assertTrue("feed shows no " + lang + " story of seed.json (" + feed.getChildCount() + " cards)", matched > 0);
    }
}
