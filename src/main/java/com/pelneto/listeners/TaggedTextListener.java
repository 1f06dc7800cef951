/*
 * Callback that hands over a PelnetoPost once its tagged text has loaded.
 */
package com.pelneto.listeners;

import com.pelneto.data.PelnetoPost;

public interface TaggedTextListener {
    public void onTaggedTextLoaded(PelnetoPost data);
}
