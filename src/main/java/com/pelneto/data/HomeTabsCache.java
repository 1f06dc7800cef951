/*
 * Keeps the home screen's tab list in the Couchbase store as one JSON string under a per-country
 * key. toMap serializes the in-memory tabs, loadTabs reads and parses the stored string, and
 * ensureForYouTab uses both to make sure the stored list has an enabled "sforyou" tab. appContext
 * must be set, because both serializing the tabs and creating the new tab take it.
 */
package com.pelneto.data;

import android.content.Context;

import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TabUtils;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeTabsCache implements Couchable {

    Context appContext;

    List<Tab> tabs = new ArrayList<>();

    public HomeTabsCache(List<Tab>tabs, Context context) {
        this.tabs = tabs;
        this.appContext = context;
    }
    
    public List<Tab> loadTabs() {
        // The document's map holds the JSON under the same key as the document itself; a missing
        // document or a parse error makes this return null.
        Map<String, Object> tabsMap = CouchbaseStore.getInstance().get(getKey());
        if ( tabsMap == null )
            return null;
        try {
            return TabUtils.parseTabs(new JSONArray((String) tabsMap.get(getKey())));
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return null;
    }

    public void ensureForYouTab() {
        List<Tab>cachedTabs = loadTabs();

        if ( ListUtils.isEmpty(cachedTabs) )
            return;

        // The cached list replaces the in-memory one, so the save below writes the cached tabs
        // together with any change made here.
        tabs = cachedTabs;

        boolean isSocial = true;
        boolean saveNeeded = false;

        for ( Tab tab : tabs ) {
            if ( tab.getId().equalsIgnoreCase("sforyou")) {
                isSocial = false;
                if ( !tab.isEnabled() ) {
                    tab.setEnabled(true);
                    saveNeeded = true;
                    break;
                }
            }
        }

        // No "sforyou" tab was found, so one is inserted as the second tab: [home, news] becomes
        // [home, sforyou, news]. An existing tab that is already enabled leads to no save.
        if ( isSocial ) {
            Tab forYouTab = TabUtils.createSForYouTab(appContext);
            tabs.add(1, forYouTab);
            saveNeeded = true;
        }

        if ( saveNeeded ) {
            if ( ListUtils.isNotEmpty(cachedTabs)) {
                CouchbaseStore.getInstance().save(this);
            }
        }
    }

    @Override
    public String getKey() {
        return SettingsModel.getInstance().getSettings().getCountryCode() + "-PhomeTabs";
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> tabsMap = new LinkedHashMap<>();
        tabsMap.put(getKey(), TabUtils.tabsToJson(tabs, appContext).toString());
        return tabsMap;
    }

    public HomeTabsCache(Context context) {
        this.appContext = context;
    }
}
