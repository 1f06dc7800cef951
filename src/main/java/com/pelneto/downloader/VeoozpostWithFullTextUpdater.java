/*
 * Runnable that asks PelnetoPostModel to fill in the full text of the post identified by a hash,
 * on whatever thread runs it.
 */
package com.pelneto.downloader;

import android.text.TextUtils;

import com.pelneto.model.PelnetoPostModel;

public class VeoozpostWithFullTextUpdater implements Runnable {
    String hash;

    public VeoozpostWithFullTextUpdater(String hash) {
        this.hash = hash;
    }

    @Override
    public void run() {
        try {
            // Null or empty hashes are ignored; any exception is printed and swallowed.
            if (!TextUtils.isEmpty(hash)) {
                PelnetoPostModel.getInstance().updatePelnetoPostWithFullText(hash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
