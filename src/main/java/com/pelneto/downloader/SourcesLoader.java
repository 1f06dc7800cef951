/*
 * Builds the source list for a feed type on a background thread and delivers it to an optional
 * listener on the UI thread. For "updateFeed" it appends, in order, the most-recently-used
 * sources, the cached interests and one page of sources for the current language. It then replaces
 * the list with ListUtils.removeDuplicateSources. Any other feed type yields an empty list.
 * Elapsed milliseconds since the start are logged after each step.
 */
package com.pelneto.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.pelneto.Application;
import com.pelneto.data.PelnetoSource;
import com.pelneto.downloader.listeners.OnSourcesLoaded;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.SourceMRUModel;
import com.pelneto.model.SourceModel;
import com.pelneto.model.SourcesInterestsModel;
import com.pelneto.utils.ListUtils;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SourcesLoader extends AsyncTask<String, String, List<PelnetoSource>> {


    OnSourcesLoaded onSourcesLoaded;

    int page;
    String feedType;

    public SourcesLoader(OnSourcesLoaded onSourcesLoaded, String feedType, int page) {
        this.onSourcesLoaded = onSourcesLoaded;
        this.feedType = feedType;
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected List<PelnetoSource> doInBackground(String... args) {
        long millis = System.currentTimeMillis();
        // The list starts non-null, so the listener never receives null. If a step throws,
        // whatever was appended before it is still returned.
        List<PelnetoSource> sources = new ArrayList<>();
        try {
            // All three models are looked up with the settings' language, read separately for each
            // lookup.
            SourceMRUModel sourceMRUModel = SourceMRUModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage());
            // This user id comes from the device id, while the interest updaters use
            // Utils.getPelnetoUserId, so the two may look up different SourcesInterestsModel
            // instances.
            String userId = Utils.getDeviceId(Application.getContext());
            SourcesInterestsModel sourcesInterestsModel = SourcesInterestsModel.getInstance(userId, SettingsModel.getInstance().getSettings().getLanguage());
            SourceModel sourceModel = SourceModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage());
        Log.d("INETRESTS TIME", "TIME FOR SOURCES1 " + (System.currentTimeMillis() - millis));
            // The comparison ignores case, so "UPDATEFEED" also matches.
            if (feedType.equalsIgnoreCase("updateFeed")) {
                // The most-recently-used sources go in first, so they lead the list before
                // duplicates are removed.
                sources.addAll(sourceMRUModel.getOrderSourcesList());

                Log.d("INETRESTS TIME", "TIME FOR SOURCES2 " + (System.currentTimeMillis() - millis));
                sources.addAll(sourcesInterestsModel.getInterestsFromCache());
                Log.d("INETRESTS TIME", "TIME FOR SOURCES3 " + (System.currentTimeMillis() - millis));
                // page selects which page of sources is appended last.
                sources.addAll(sourceModel.getSources(page));
                Log.d("INETRESTS TIME", "TIME FOR SOURCES4 " + (System.currentTimeMillis() - millis));

                // Reassigns sources; if this call throws, the undeduplicated list is returned
                // instead.
                sources = ListUtils.removeDuplicateSources(sources);
                Log.d("INETRESTS TIME", "TIME FOR SOURCES5 " + (System.currentTimeMillis() - millis));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("INETRESTS TIME", "TIME FOR SOURCES " + (System.currentTimeMillis() - millis));
        return sources;
    }


    @Override
    protected void onPostExecute(List<PelnetoSource> pelnetoSourceList) {
        // The listener is optional; with none, the loaded list is simply dropped.
        if (onSourcesLoaded != null) {
            onSourcesLoaded.onSourcesLoaded(pelnetoSourceList);
        }
    }

}
