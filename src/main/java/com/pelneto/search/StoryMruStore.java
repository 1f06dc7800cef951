/*
 * Keeps a per-language list of topic ids for the recent-items section, saves it through
 * CouchbaseStore and resolves it into BaseFeedItem objects through TopicRepository. getInstance
 * shares one store per language code, and the constructor loads the saved list under getKey.
 * Nothing in this class moves a newly used id to the front; the order comes from the saved list or
 * from MyInterestsModel.getTopicIds. getRecentItems reconciles, pads, trims and sometimes saves
 * that list, with no sign-in check.
 */
package com.pelneto.search;

import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.TopicRepository;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.data.Language;
import com.pelneto.util.AppUtils;
import com.pelneto.util.JsonUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class StoryMruStore implements Couchable {
  /**
   * Cap on returned topics, applied as the first chunk of ListUtils.partition.
   */
  private int limit = 5;
  private CouchbaseStore store = CouchbaseStore.getInstance();
  List<String> recentUids = new ArrayList<String>();
  String languageCode;

  /**
   * Static per-code registry, so every caller for a language shares one list.
   */
  static Map<String, StoryMruStore> instances = new HashMap<String, StoryMruStore>();

  public StoryMruStore(String code) {
    this.languageCode = code;
    // languageCode is assigned first because loadFromCache builds its key from it.
    loadFromCache();
  }

  public static StoryMruStore getInstance(String code) {
    if (instances.containsKey(code)) {
      StoryMruStore store = instances.get(code);
      store.setLanguageCode(code);
      return store;
    }
    StoryMruStore store = new StoryMruStore(code);
    store.setLanguageCode(code);
    instances.put(code, store);
    return store;
  }

  private void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  @Override
  public String getKey() {
    // Key is "<code>-smruids"; the English code alone gets the settings key prefix, as
    // "<prefix>-<code>-smruids".
    String key = languageCode + "-smruids";
    if (Language.ENGLISH.getCode().equals(languageCode)) {
      key =
          SettingsModel.getInstance().getSettings().getKeyPrefix()
              + "-"
              + languageCode
              + "-smruids";
    }
    return key;
  }

  @Override
  public Map<String, Object> toMap() {
    // An empty list produces null rather than an empty map.
    if (ListUtils.isEmpty(recentUids)) {
      return null;
    }
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    map.put(getKey(), recentUids);
    return map;
  }

  private void loadFromCache() {
    String key = getKey();

    Map<String, Object> data = store.get(key);

    if (data == null) {
      this.recentUids = new ArrayList<String>();
      return;
    }

    // The saved list comes back as a JSONArray under the key that toMap wrote.
    JSONArray arr = (JSONArray) data.get(getKey());
    this.recentUids = JsonUtils.toStringList(arr);
  }

  /**
   * Unlike the magazine and people stores, this runs for signed-out sessions too.
   */
  public List<BaseFeedItem> getRecentItems() {
    List<String> mixedIds =
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), languageCode)
            .getTopicIds();
    // An empty list is seeded from getTopicIds; otherwise only ids still followed survive, in
    // their saved order.
    if (ListUtils.isEmpty(this.recentUids)) {
      this.recentUids = mixedIds;
    } else {
      List<String> tempUids = new ArrayList<String>();
      for (String uid : this.recentUids) {
        if (mixedIds.contains(uid)) {
          tempUids.add(uid);
        }
      }
      this.recentUids = tempUids;
    }
    if (ListUtils.isEmpty(this.recentUids)) {
      return new ArrayList<BaseFeedItem>();
    }
    int mruSize = this.recentUids.size();
    // At or above the limit the list is trimmed and used without being saved.
    if (mruSize >= limit) {
      List<List<String>> uids = ListUtils.partition(this.recentUids, limit);
      this.recentUids = uids.get(0);
      return TopicRepository.forLanguage(languageCode).getTopics(
              this.recentUids);
    } else {
      // Below the limit, the remaining topic ids are appended, then the list is trimmed and saved.
      // Example with limit 5: saved [t2] and topics [t1, t2, t3] give [t2, t1, t3].
      List<String> extraUids = new ArrayList<String>();
      for (String uid : mixedIds) {
        if (this.recentUids.contains(uid)) {
          continue;
        }
        extraUids.add(uid);
      }
      this.recentUids.addAll(extraUids);
      List<List<String>> uids = ListUtils.partition(this.recentUids, limit);
      this.recentUids = uids.get(0);

      CouchbaseStore.getInstance().save(this);
      return TopicRepository.forLanguage(languageCode).getTopics(
              this.recentUids);
    }
  }
}
