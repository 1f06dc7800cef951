/*
 * Robolectric tests that drive the app's search screens and check what their lists show: typed and
 * spoken queries, trending topics, blank and cleared queries, the followed-topics and
 * followed-sources lists, and a people picker. Each test opens a screen with intent extras through
 * the open or searchTabHost helpers, sets input, then calls awaitList. awaitList keeps running
 * posted work, lays the window out and reads the visible texts of a list until a check passes.
 * Rows are tapped by their text, and Screens.followNext returns the activity the tap started.
 * Search-tab hosts are kept in a field so the @After method can destroy them.
 */
package com.pelneto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.activities.SourceActivity;
import com.pelneto.activities.TopicActivity;
import com.pelneto.newSearch.TopicSearchFragment;
import com.pelneto.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.pelneto.Screens.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Search by text and voice, trends, and the interests lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Every text shown in the view's subtree. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // EditText is skipped so the query typed into a search box never counts as a result. Only
        // the TextView's own visibility is checked, so a visible text inside a hidden parent is
        // still collected.
        if (view instanceof TextView && !(view instanceof EditText) && view.getVisibility() == View.VISIBLE)
            out.add(((TextView) view).getText().toString());
        // Depth-first, so texts come out in layout order, row by row.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The texts of the screen's list, once they pass the check (or after ~10 s). */
    private static List<String> awaitList(Activity activity, Predicate<List<String>> check) {
        // Most search screens put their results in this list id; the people picker passes its own
        // id to the overload below.
        return awaitList(activity, R.id.search_reccyclerview, check);
    }

    private static List<String> awaitList(Activity activity, int listId, Predicate<List<String>> check) {
        List<String> shown = null;
        // shown starts null so at least one round runs before the check is tried. After 40 failing
        // rounds the last texts are returned anyway, and callers assert on them to report what was
        // shown.
        for (int i = 0; i < 40 && (shown == null || !check.test(shown)); i++) {
            // The delayed idle advances the looper clock by 100 ms, so a query posted after typing
            // gets to run.
            Screens.idleDelayed();
            // Laying out makes the RecyclerView bind its rows; without it the list has no children
            // and texts finds nothing.
            layout(activity.getWindow().getDecorView());
            RecyclerView list = activity.findViewById(listId);
            // A missing list counts as empty rather than null, so the check still gets a list.
            shown = list == null ? new ArrayList<>() : texts(list);
        }
        return shown;
    }

    /** The texts of the screen's list after the screen had half a second to change it. */
    private static List<String> settled(Activity activity) {
        // The counter lives in an array because the lambda can only capture an effectively final
        // variable.
        int[] rounds = {0};
        // The check ignores the list and passes on its sixth call, so exactly six rounds run, each
        // moving the clock 100 ms.
        return awaitList(activity, l -> ++rounds[0] > 5);
    }

    /** Taps the row of the screen's list that shows the text: its card, else its clickable ancestor. */
    private static void tap(Activity activity, String text) {
        View found = find(activity.findViewById(R.id.search_reccyclerview), text);
        assertNotNull("no " + text + " on the screen", found);
        // The loop climbs from the matched text to the direct child of the RecyclerView, which is
        // the row.
        View row = found;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View card = row.findViewById(R.id.topicCard);
        // The row's topicCard is preferred only if it has a click listener; otherwise the nearest
        // ancestor of the text that has one is used.
        if (card == null || !card.hasOnClickListeners()) {
            card = found;
            while (!card.hasOnClickListeners()) card = (View) card.getParent();
        }
        // A zero size means the row was never laid out, and a click on it would not match what a
        // user could touch.
        assertTrue("the tap target of " + text + " has no size on the screen", card.getWidth() > 0 && card.getHeight() > 0);
        card.performClick();
        // The idle lets the click's work run so that a started activity is recorded for
        // followNext.
        Screens.idle();
    }

    private static View find(View view, String text) {
        // Unlike texts, this checks neither visibility nor EditText, and it returns the first
        // match depth-first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Search tab hosts of the test, closed after it (their mic hint is one for the whole app). */
    private final List<ActivityController<? extends Activity>> hosts = new ArrayList<>();

    @After
    public void closeSearchTabHosts() {
        // Hosts go through pause, stop and destroy in lifecycle order, one after another in the
        // order they were opened.
        for (ActivityController<? extends Activity> host : hosts) host.pause().stop().destroy();
    }

    private ActivityController<? extends Activity> searchTabHost() {
        Intent intent = new Intent(TestApplication.getContext(), com.pelneto.newSearch.SearchActivity.class);
        intent.putExtra("lang", "en");
        // setup() runs create through resume, and visible() attaches the window so its views can
        // be laid out and clicked.
        ActivityController<? extends Activity> host = Robolectric.buildActivity(com.pelneto.newSearch.SearchActivity.class, intent).setup().visible();
        Screens.idle();
        // The controller, not the activity, is kept because teardown needs the controller to drive
        // the lifecycle.
        hosts.add(host);
        return host;
    }

    /** A search screen (lang en, list type, tab), or a topic's or source's screen (id, name, page type). */
    private static Activity open(Class<? extends Activity> type, String id, String name, String pageType) {
        Intent intent = new Intent(TestApplication.getContext(), type);
        intent.putExtra("topicId", id);
        intent.putExtra("topic", name);
        intent.putExtra("viewName", pageType);
        // isSource is true only for the page type "source"; any other value, null included, gives
        // false.
        intent.putExtra("isSource", "source".equals(pageType));
        intent.putExtra("showFollow", true);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        Screens.idle();
        return activity;
    }

    private static Activity open(Class<? extends Activity> type, int listType, int tab) {
        Intent intent = new Intent(TestApplication.getContext(), type);
        intent.putExtra("lang", "en");
        // In these tests -1 gives plain search, 0 the followed topics and 3 the followed sources;
        // tab 0 searches topics and tab 1 sources.
        intent.putExtra("type", listType);
        intent.putExtra("tab", tab);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        Screens.idle();
        return activity;
    }

    /** The Search tab's fragment in its host screen. */
    private static TopicSearchFragment searchTab(Activity host) {
        // Only top-level fragments are searched, not child fragment managers, and null comes back
        // if none is a TopicSearchFragment.
        for (Fragment f : ((AppCompatActivity) host).getSupportFragmentManager().getFragments())
            if (f instanceof TopicSearchFragment) return (TopicSearchFragment) f;
        return null;
    }

    @Test
    public void typedQueryShowsMatchingTopicsAndSourcesAndATapOpensOne() {
        Activity topics = open(SearchActivity.class, -1, 0);
        ((EditText) topics.findViewById(R.id.search_suggestions_view)).setText("cri");
        List<String> shown = awaitList(topics, l -> l.contains("Cricket") && !l.contains("Politics"));
        assertTrue("topic search for 'cri' shows " + shown, shown.contains("Cricket") && !shown.contains("Politics"));

        Activity sources = open(SearchActivity.class, -1, 1);
        ((EditText) sources.findViewById(R.id.search_suggestions_view)).setText("metro");
        shown = awaitList(sources, l -> l.contains("Metro Times") && !l.contains("Daily Courier"));
        assertTrue("source search for 'metro' shows " + shown, shown.contains("Metro Times") && !shown.contains("Daily Courier"));

        // The topics screen stays alive while the sources screen is used, so its list can still be
        // tapped afterwards.
        tap(topics, "Cricket");
        Activity opened = Screens.followNext(topics);
        assertTrue("a result tap should open TopicActivity, got " + opened, opened instanceof TopicActivity);
        assertEquals("cricket", opened.getIntent().getStringExtra("topicId"));
    }

    @Test
    public void voiceInputSearchesTheSpokenWords() {
        ActivityController<? extends Activity> controller = searchTabHost();
        Activity host = controller.get();
        // Permission is granted before the tap so the mic starts a recognizer and the test never
        // waits on a permission request.
        Shadows.shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TopicSearchFragment tab = searchTab(host);
        assertNotNull(tab);
        tab.getView().findViewById(R.id.header_mic_buttom_wrapper).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull("the mic started no recognizer", Shadows.shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("tech")));
        // Results are delivered through the shadow of the latest recognizer, which is the one the
        // mic click created.
        Shadows.shadowOf(recognizer).triggerOnResults(results);
        // The box gets the spoken words at once; the list follows only after the delayed query
        // runs, hence awaitList below.
        assertEquals("tech", tab.getSearchBox().getText().toString());
        List<String> shown = awaitList(host, l -> l.contains("Technology") && !l.contains("Cricket"));
        assertTrue("voice search for 'tech' shows " + shown, shown.contains("Technology") && !shown.contains("Cricket"));
    }

    @Test
    public void trendsOfferTheLanguageTopicsAndOpenOne() {
        ActivityController<? extends Activity> controller = searchTabHost();
        Activity host = controller.get();
        List<String> shown = awaitList(host, l -> l.contains("Science"));
        assertTrue("the Search tab shows no trending topics: " + shown, shown.contains("Science"));
        // Any character in the Devanagari block counts as a Hindi title on a screen opened with
        // lang en.
        assertFalse("trends show a Hindi topic: " + shown, shown.stream().anyMatch(t -> t.matches(".*[\\u0900-\\u097F].*")));
        tap(host, "Science");
        Activity opened = Screens.followNext(host);
        assertTrue("a trend tap should open TopicActivity, got " + opened, opened instanceof TopicActivity);
        assertEquals("science", opened.getIntent().getStringExtra("topicId"));
    }

    @Test
    public void blankUnmatchedAndClearedQueriesKeepOrBringBackTheTopicList() {
        ActivityController<? extends Activity> controller = searchTabHost();
        Activity host = controller.get();
        TopicSearchFragment tab = searchTab(host);
        List<String> shown = awaitList(host, l -> l.contains("SUGGESTED TOPICS"));
        assertTrue("the empty box shows no topic list: " + shown, shown.contains("SUGGESTED TOPICS"));

        tab.getSearchBox().setText("   ");
        // A query that should change nothing leaves no condition to wait for, so settled just lets
        // six rounds pass before reading.
        shown = settled(host);
        assertTrue("a blank query changed the topic list: " + shown, shown.contains("SUGGESTED TOPICS"));
        tab.getSearchBox().setText("zzzq");
        shown = settled(host);
        assertTrue("a query matching nothing changed the topic list: " + shown, shown.contains("SUGGESTED TOPICS"));

        tab.getSearchBox().setText("sci");
        // The wait also requires the header to be gone, so the assertion does not read a list that
        // still shows the suggested topics.
        shown = awaitList(host, l -> l.contains("Science") && !l.contains("SUGGESTED TOPICS"));
        assertTrue("search for 'sci' shows " + shown, shown.contains("Science") && !shown.contains("Cricket"));
        tab.getSearchBox().setText("");
        shown = awaitList(host, l -> l.contains("SUGGESTED TOPICS"));
        assertTrue("a cleared box does not bring back the topic list: " + shown, shown.contains("SUGGESTED TOPICS"));
    }

    @Test
    public void interestsListsShowWhatTheUserFollows() {
        Activity topic = open(TopicActivity.class, "health", "Health", "topic");
        // Menu item 1 is clicked once here and once more below; the assertions expect the first
        // click to follow and the second to unfollow.
        Shadows.shadowOf(topic).clickMenuItem(1);
        Activity source = open(SourceActivity.class, "metro-times", "Metro Times", "source");
        Shadows.shadowOf(source).clickMenuItem(1);

        Activity topics = open(SearchActivity.class, 0, 0);
        List<String> shown = awaitList(topics, l -> l.contains("Health"));
        assertTrue("followed topics list shows " + shown, shown.contains("Health") && !shown.contains("Politics"));

        Activity sources = open(SearchActivity.class, 3, 0);
        shown = awaitList(sources, l -> l.contains("Metro Times"));
        assertTrue("followed sources list shows " + shown, shown.contains("Metro Times") && !shown.contains("Daily Courier"));
        // once the topic and the source are unfollowed on their pages, the list is empty, and says so to its view
        RecyclerView.Adapter<?> adapter = ((RecyclerView) sources.findViewById(R.id.search_reccyclerview)).getAdapter();
        // The counter is registered before unfollowing, so it starts from the current count and
        // adds only the change reports made after it.
        int[] reported = Screens.reportedRows(adapter);
        Shadows.shadowOf(topic).clickMenuItem(1);
        Shadows.shadowOf(source).clickMenuItem(1);
        shown = awaitList(sources, l -> !l.contains("Metro Times"));
        assertFalse("an unfollowed source is still listed: " + shown, shown.contains("Metro Times"));
        // Equality holds only if every insert and remove the adapter reported matches its real row
        // count; a silent data change would make them differ.
        assertEquals("the list's reported changes should add up to its rows", adapter.getItemCount(), reported[0]);
    }

    @Test
    public void typedNameInThePeoplePickerShowsTheMatchingPeople() {
        // Both profiles are added while the store's lock is held; each is keyed by id, with "n"
        // holding the name.
        synchronized (TestApplication.store()) {
            // Map.of gives an immutable map, so each one is copied into a HashMap that can be
            // changed later.
            TestApplication.store().profiles.put("ph-rita", new HashMap<>(Map.of("n", "Rita Writer")));
            TestApplication.store().profiles.put("ph-omar", new HashMap<>(Map.of("n", "Omar Editor")));
        }
        Intent intent = new Intent(TestApplication.getContext(), com.pelneto.activities.SearchActivity.class)
                .putExtra("type", com.pelneto.activities.SearchActivity.RESULTS_TYPE).putExtra("lang", "en").putExtra("mzid", "mz-1");
        Activity picker = Robolectric.buildActivity(com.pelneto.activities.SearchActivity.class, intent).setup().visible().get();
        Screens.idle();
        ((EditText) picker.findViewById(R.id.search_suggestions)).setText("rit");
        // The picker shows people in the magazine_tilas list, not in the default search list.
        List<String> shown = awaitList(picker, R.id.magazine_tilas, l -> l.contains("Rita Writer"));
        assertTrue("people picker for 'rit' shows " + shown, shown.contains("Rita Writer") && !shown.contains("Omar Editor"));
    }
}
