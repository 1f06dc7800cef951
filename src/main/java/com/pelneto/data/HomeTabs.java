/*
 * Describes one home-screen tab by id and page type. It derives the tab's topic id, display title
 * and analytics view name on demand. Topic id and title come from the current settings held by
 * SettingsModel, and localized strings come from the application context. The topic id is computed
 * once and stored back in the field. Title and view name are recomputed on every call.
 */
package com.pelneto.data;

import android.text.TextUtils;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.analytics.EventUtils;
import com.pelneto.cards.SettingsModel;

public class HomeTabs {

    /**
     * Tab key such as home, trends, state, myPelneto, settings or interests; getTitle and
     * getViewName switch on it.
     */
    String id;
    /**
     * Selects how getTopicId builds a missing topic id.
     */
    String pageType;
    String topicId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * Lazily builds the topic id when none was set and caches it in the field. For example, page
     * type state with language hi and state id 29 gives hi::IN_29. A page type not listed leaves
     * topicId as it was, null or empty. A null pageType makes the String switch throw
     * NullPointerException.
     */
    public String getTopicId() {
        if (TextUtils.isEmpty(topicId)) {
            Settings settings = SettingsModel.getInstance().getSettings();
            switch (pageType) {
                case "homefeed": {
                    topicId = String.format("%s_homefeed", settings.getCountry());
                    break;
                }
                case "state": {
                    topicId = String.format("%s::IN_%s", settings.getLanguage(), settings.getStateId());
                    break;
                }
                case "editiontopstories": {
                    topicId = String.format("%s::IN_TOPSTORIES", settings.getLanguage());
                    break;
                }
            }
        }
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * English settings get the country name for home and the literal Top for trends and state.
     * Other languages get the localized local string or the state name. An unknown id returns
     * null, and a null id throws NullPointerException in the switch.
     */
    public String getTitle(){
        Settings settings = SettingsModel.getInstance().getSettings();
        String title = null;
        switch (id) {
            case "home": {
                title = settings.getLanguage().equals("en") ?
                        settings.getCountryName() : Application.getContext().getString(R.string.local);
                break;
            }
            // trends and state share one title.
            case "trends":
            case "state": {
                title = settings.getLanguage().equals("en") ? "Top" : settings.getStateName();
                break;
            }
            case "myPelneto": {
                title = Application.getContext().getString(R.string.my_pelneto);
                break;
            }
            case "settings": {
                title = Application.getContext().getString(R.string.settings);
                break;
            }
            case "interests": {
                title = Application.getContext().getString(R.string.following);
                break;
            }
        }
        return title;
    }

    /**
     * Maps the tab id to the analytics view name. An unknown id returns null.
     */
    public String getViewName(){
        String viewName = null;
        switch (id) {
            case "home": {
                viewName = EventUtils.ViewNames.home.getValue();
                break;
            }
            case "trends": {
                viewName = EventUtils.ViewNames.geoTopStories.getValue();
                break;
            }
            case "state": {
                viewName = EventUtils.ViewNames.state.getValue();
                break;
            }
            case "myPelneto": {
                viewName = EventUtils.ViewNames.forYou.getValue();
                break;
            }
            case "settings": {
                viewName = EventUtils.ViewNames.settings.getValue();
                break;
            }
            // interests reports the same view name as home.
            case "interests": {
                viewName = EventUtils.ViewNames.home.getValue();
                break;
            }
        }
        return viewName;
    }
}
