package com.pelneto;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.OnBoardActivity;
import com.pelneto.activities.SplashScreenActivity;
import com.pelneto.fragments.HomeFeedFragment;
import com.pelneto.fragments.ProfileFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** What the host does for the app: starts the activities it asks for and draws their screens. */
public final class Screens {

    private Screens() {
    }

    /**
     * Starts the next activity of the app that the given one started, as the system would; the
     * system's own screens it asked for (a permission request) are passed over.
     */
    public static Activity followNext(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null && next.getPackage() != null
                && !next.getPackage().equals(from.getPackageName()))
            next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null)
            next = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        if (next == null)
            return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().visible().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper and background work that posted back to it run. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets 100 ms of the main looper's clock pass, so work posted with a delay runs (a search box
     * asks the server 100 ms after the last key; a toolbar's menu waits for a frame), then idles.
     */
    public static void idleDelayed() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        idle();
    }

    /** Lets the app run until the check passes (or ~40 s), then asserts it. */
    public static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File shoot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, m.widthPixels, m.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Home as the user reaches it: splash, on a first run the first language tile, Home. */
    public static Activity home() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        Activity next = followNext(splash);
        if (!(next instanceof OnBoardActivity))
            return next;
        RecyclerView tiles = next.findViewById(R.id.topic_tilas);
        layout(tiles);
        tiles.getChildAt(0).findViewById(R.id.languageCard).performClick();
        idle();
        return followNext(next);
    }

    /** Home's first feed list once it shows cards (null if none within ~10 s). */
    public static RecyclerView homeFeed(Activity home) {
        for (int i = 0; i < 10; i++) {
            idle();
            layout(home.getWindow().getDecorView());
            RecyclerView feed = feedList(((AppCompatActivity) home).getSupportFragmentManager());
            if (feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0) {
                layout(feed);
                return feed;
            }
        }
        return null;
    }

    private static RecyclerView feedList(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof HomeFeedFragment && f.getView() != null)
                return f.getView().findViewById(R.id.recycle_list);
            RecyclerView list = f.getHost() == null ? null : feedList(f.getChildFragmentManager());
            if (list != null)
                return list;
        }
        return null;
    }

    /** Home's Me tab, selected, once its ProfileFragment shows. */
    public static ProfileFragment meTab(HomeActivity home) {
        TabLayout tabs = home.findViewById(R.id.toolbar_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        ProfileFragment[] found = new ProfileFragment[1];
        await("the Me tab should show ProfileFragment", () -> {
            layout(home.getWindow().getDecorView());
            return (found[0] = find(home.getSupportFragmentManager())) != null && found[0].getView() != null;
        });
        return found[0];
    }

    private static ProfileFragment find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof ProfileFragment && f.isVisible()) return (ProfileFragment) f;
            ProfileFragment p = f.getHost() == null ? null : find(f.getChildFragmentManager());
            if (p != null) return p;
        }
        return null;
    }

    /** Lays a view out on a 1080x1920 screen. */
    /** The adapter's row count as its change reports add it up from now on: element 0, kept current. */
    public static int[] reportedRows(RecyclerView.Adapter<?> adapter) {
        int[] reported = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { reported[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { reported[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { reported[0] -= count; }
        });
        return reported;
    }

    public static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }
}
