/*
 * Keeps a most-recently-used list of followed sources for one language and stores it in CouchBase.
 * Instances are shared through a static map keyed by language. updateSourcesOrderMap moves a
 * followed source to the front and saves the list under getKey. getOrderSourcesList loads the list
 * from the cache when it is empty in memory, drops sources no longer followed and passes the
 * resulting PelnetoSource objects through SourcesInterestsModel.updateFollow.
 */
package com.pelneto.model;

import com.pelneto.cards.SettingsModel;
import com.pelneto.Application;
import com.pelneto.couchbase.CouchBaseManager;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.PelnetoSource;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SourceMRUModel implements Couchable {
    /**
     * One shared model per language string, kept in a static map for the life of the process.
     */
    static Map<String, SourceMRUModel> modelMap = new HashMap<>();
    String language;
    SourceMRUModel mruModel;
    /**
     * Holds the same ids as sourceIds and is used for membership tests; its iteration order is not
     * the most-recently-used order.
     */
    LinkedHashSet<String> orderSourcesIdsList = new LinkedHashSet<>();
    /**
     * Source ids, most recently used first; this is the list written to the cache.
     */
    List<String> sourceIds = new ArrayList<>();
    private CouchBaseManager cbm = CouchBaseManager.getInstance();
    
    /**
     * Creates a temporary instance only to reach getSourceMRUModel; the caller gets the model
     * stored in modelMap for the language, which is created and registered on the first request.
     */
    public static SourceMRUModel getInstance(String language) {
        SourceMRUModel sourceMRUModel = new SourceMRUModel();
        return sourceMRUModel.getSourceMRUModel(language);
    }
    
    public SourceMRUModel getSourceMRUModel(String language) {
        String key = language;
        
        if (modelMap.containsKey(key)) {
            mruModel = modelMap.get(key);
            orderSourcesIdsList = new LinkedHashSet<>();
            sourceIds = new ArrayList<>();
            mruModel.setLanguage(language);
        } else {
            mruModel = new SourceMRUModel();
            orderSourcesIdsList = new LinkedHashSet<>();
            sourceIds = new ArrayList<>();
            mruModel.setLanguage(language);
            modelMap.put(key, mruModel);
        }
        
        return mruModel;
        
    }
    
    private void setLanguage(String language) {
        this.language = language;
    }
    
    /**
     * The document has a single entry, named by getKey, holding the id list; null is returned when
     * the list is empty.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> propertiesMap = null;
        
        if (sourceIds != null && !sourceIds.isEmpty()) {
            propertiesMap = new LinkedHashMap<>();
            propertiesMap.put(getKey(), sourceIds);
            return propertiesMap;
        } else {
            
            return null;
        }
    }
    
    /**
     * The key takes its language from SettingsModel's settings, not from the instance field; the
     * field only decides whether the country is prefixed. With the field "en", country in and
     * settings language en, the key is in-en-mrusrcids; otherwise it has the form hi-mrusrcids.
     */
    @Override
    public String getKey() {
        String key = SettingsModel.getInstance().getSettings().getLanguage() + "-mrusrcids";
        if ("en".equals(language)) {
            key = SettingsModel.getInstance().getSettings().getCountry() + "-"
                    + SettingsModel.getInstance().getSettings().getLanguage() + "-mrusrcids";
        }
        
        return key;
    }
    
    /**
     * Only followed sources whose language equals the current settings language are recorded. An
     * existing id is removed first and then inserted at index 0, so following A, B, then A again
     * gives [A, B]. The list is saved after each update.
     */
    public void updateSourcesOrderMap(PelnetoSource pelnetoSource) {

        if (pelnetoSource.isFollowed()
                && SettingsModel.getInstance().getSettings().getLanguage().equals(pelnetoSource.getLang())) {
            if (orderSourcesIdsList == null || orderSourcesIdsList.isEmpty()) {
                getFromCache();
            }
            if (orderSourcesIdsList.contains(pelnetoSource.getSourceId())) {
                sourceIds.remove(pelnetoSource.getSourceId());
                orderSourcesIdsList.remove(pelnetoSource.getSourceId());
            }
            sourceIds.add(0, pelnetoSource.getSourceId());
            orderSourcesIdsList.add(pelnetoSource.getSourceId());
            cbm.save(this, true);
        }
    }
    
    /**
     * Both branches filter out unfollowed ids before resolving the rest; when the cache also holds
     * nothing, an empty list is returned.
     */
    public List<PelnetoSource> getOrderSourcesList() {
        String userId = Utils.getDeviceId(Application.getContext());
        
        String lang = SettingsModel.getInstance().getSettings().getLanguage();
        SourcesInterestsModel sourcesInterestsModel = SourcesInterestsModel.getInstance(userId, lang);
        
        List<PelnetoSource> sortedFollowedSourceByNewsCount;
        if (orderSourcesIdsList == null || orderSourcesIdsList.isEmpty()) {
            getFromCache();
            if (orderSourcesIdsList == null || orderSourcesIdsList.isEmpty()) {
                sortedFollowedSourceByNewsCount = new ArrayList<>();
            } else {
                removeUnfollowedSource();
                List<PelnetoSource> followedOrgSources = PelnetoSourceModel.getInstance().getPelnetoSources(sourceIds);
                sortedFollowedSourceByNewsCount = sourcesInterestsModel.updateFollow(followedOrgSources);
            }
        } else {
            removeUnfollowedSource();
            List<PelnetoSource> followedOrgSources = PelnetoSourceModel.getInstance().getPelnetoSources(sourceIds);
            sortedFollowedSourceByNewsCount = sourcesInterestsModel.updateFollow(followedOrgSources);
        }
        
        return sortedFollowedSourceByNewsCount;
        
    }
    
    /**
     * Keeps the ids that SourcesInterestsModel for this device and the current language reports as
     * followed, preserving their order, and rebuilds the set from the result.
     */
    public void removeUnfollowedSource() {
        List<String> finalSourcesList = new ArrayList<>();
        
        for (String src : sourceIds) {
            if (SourcesInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()),
                    SettingsModel.getInstance().getSettings().getLanguage()).isTopicFollowed(src)) {
                finalSourcesList.add(src);
            }
        }
        
        sourceIds = finalSourcesList;
        
        orderSourcesIdsList = new LinkedHashSet<>(finalSourcesList);
        
    }
    
    /**
     * The cached document holds the list under the same key as the document itself, matching
     * toMap; a missing document leaves both collections empty.
     */
    private void getFromCache() {
        String key = getKey();
        Map<String, Object> orgSourceIdList = cbm.get(key);
        if (orgSourceIdList == null) {
            sourceIds = new ArrayList<>();
            orderSourcesIdsList = new LinkedHashSet<>();
        } else {
            sourceIds = (List<String>) orgSourceIdList.get(getKey());
            orderSourcesIdsList = new LinkedHashSet<>(sourceIds);
        }
    }
}
