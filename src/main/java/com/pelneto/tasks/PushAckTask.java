/*
 * Hands the ids given to execute, as a list in the same order, together with ani, to
 * MagazineRepository.fetchMagazines on a background thread.
 */
package com.pelneto.tasks;

import android.os.AsyncTask;

import com.pelneto.cards.MagazineRepository;
import com.pelneto.data.ArticlePost;

import java.util.Arrays;
import java.util.List;

/**
 * Answers a magazine push: fetches the pushed magazines (POST /api/v2/magazine/get with one mID
 * per id) so that the server sees them delivered and the store holds them when the notification
 * is opened. The GCM listener's counterpart of the FCM listener's magazine fetch.
 */
public class PushAckTask extends AsyncTask<String, Void, List<ArticlePost>> {

    private final String ani;

    /**
     * @param ani the aNI value sent with the request, or null
     */
    public PushAckTask(String ani) {
        this.ani = ani;
    }

    @Override
    protected List<ArticlePost> doInBackground(String... magazineIds) {
        // Called with no ids, the repository receives an empty list.
        return MagazineRepository.getInstance().fetchMagazines(Arrays.asList(magazineIds), ani);
    }
}
