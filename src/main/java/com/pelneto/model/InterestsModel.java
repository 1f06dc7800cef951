/*
 * Keeps listeners for interest changes and counts the user's followed topics and sources, both
 * read from caches of per-user, per-language models chosen from the current user id and settings
 * language. notifyListeners calls each registered listener in order of registration.
 */
package com.pelneto.model;

import com.pelneto.cards.SettingsModel;
import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.downloader.listeners.OnInterestsChangeListener;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InterestsModel {

    List<OnInterestsChangeListener> interestsListeners = new ArrayList<>();

    /**
     * Duplicates are allowed and are then notified once per registration; removeListener drops
     * only the first matching entry.
     */
    public void addListener(OnInterestsChangeListener listener){
        interestsListeners.add(listener);
    }

    public void removeListener(OnInterestsChangeListener removeListener){
        interestsListeners.remove(removeListener);
    }

    public void notifyListeners(){
        for (OnInterestsChangeListener interestsChangeListener : interestsListeners){
            interestsChangeListener.onInterestsChanged();
        }
    }

    public boolean hasNoInterests(){
        if(getInterestsCount()==0){
            return true;
        }
        return false;
    }
    /**
     * hasNoInterests is true at a count of 0 and this at 1 or more, so for a given count they give
     * opposite answers.
     */
    public boolean hasCutoffInterests(){
        return getInterestsCount()>=1;
    }

    public int getInterestsCount(){
        return getTopicInterestsCount() + getSourceInterestsCount();
    }

    public int getTopicInterestsCount() {
        int intrestsCount = 0;
        List<PelnetoTopic> topicInterests = TopicInterestsModel.getInstance(Utils.getPelnetoUserId(),
                SettingsModel.getInstance().getSettings().getLanguage()).getInterestsFromCache();
        // A null cache counts as zero interests.
        if (topicInterests != null)
            intrestsCount = topicInterests.size();
        return intrestsCount;
    }

    public int getSourceInterestsCount() {
        int intrestsCount = 0;
        List<PelnetoSource> sourceInterests = SourcesInterestsModel.getInstance(Utils.getPelnetoUserId(),
                SettingsModel.getInstance().getSettings().getLanguage()).getInterestsFromCache();
        if (sourceInterests != null)
            intrestsCount = sourceInterests.size();
        return intrestsCount;
    }
}
