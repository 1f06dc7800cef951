/*
 * Keeps a short, per-language list of recently viewed people ids, saves it through CouchbaseStore
 * and resolves it into UserProfile objects through UserDataMapper. getInstance shares one store
 * per language code, and the constructor loads the saved list under getKey. recordRecent moves a
 * viewed person to the front, skipping the signed-in user's own profile. getRecentItems reconciles
 * the list with MyInterestsModel.getAuthorIds, pads and trims it to limit, and looks up the users.
 * toMap and getKey supply the stored body and document id.
 */
package com.pelneto.search;

import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.cards.UserDataMapper;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.UserProfile;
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

public class PostMruStore implements Couchable {
  /**
   * Size cap applied through the first chunk of ListUtils.partition, both when recording and when
   * reading.
   */
  private int limit = 5;
  private CouchbaseStore store = CouchbaseStore.getInstance();
  List<String> recentUids = new ArrayList<String>();
  String languageCode;
  /**
   * Static registry shared by all callers, so each language code maps to one instance and one
   * list.
   */
  static Map<String, PostMruStore> instances = new HashMap<String, PostMruStore>();

  public PostMruStore(String code) {
    this.languageCode = code;
    // getKey depends on languageCode, which is why it is assigned before the list is loaded.
    loadFromCache();
  }

  public static PostMruStore getInstance(String code) {
    if (instances.containsKey(code)) {
      PostMruStore store = instances.get(code);
      store.setLanguageCode(code);
      return store;
    }
    PostMruStore store = new PostMruStore(code);
    store.setLanguageCode(code);
    instances.put(code, store);
    return store;
  }

  private void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  /**
   * Ignores anything but a UserProfile, and does nothing unless the session is signed in and has a
   * user.
   */
  public void recordRecent(Object item, boolean fromPillsSearch) {
    if (!(item instanceof UserProfile)) {
      return;
    }
    if (!SessionManager.getInstance().isLoggedIn()) {
      return;
    }
    if (SessionManager.getInstance().getUser() == null) {
      return;
    }

    // if item is your profile
    UserProfile person = (UserProfile) item;
    // Ids are compared ignoring case, and a match returns before the list is touched.
    if (SessionManager.getInstance()
        .getUser()
        .getId()
        .equalsIgnoreCase(person.getId())) {
      return;
    }

    String uid = person.getId();
    // Removing an existing entry first means recording an id again moves it to the front instead
    // of adding a copy.
    if (recentUids.contains(uid)) {
      recentUids.remove(uid);
    }

    MyInterestsModel mux =
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), languageCode);
    // The id is put back only when MyInterestsModel.isTopicFollowed reports it, so recording a
    // person it does not report simply drops them from the list.
    boolean followed = mux.isTopicFollowed(uid);
    if (followed) {
      recentUids.add(0, uid);
    }
    if (recentUids.size() > limit) {
      List<List<String>> uids = ListUtils.partition(recentUids, limit);
      recentUids = uids.get(0);
    }
    CouchbaseStore.getInstance().save(this, true);
    mux.notifyListeners(null, false);
  }

  @Override
  public String getKey() {
    // Key is "<code>-pmruids"; only the English code gets the settings key prefix in front, as
    // "<prefix>-<code>-pmruids".
    String key = languageCode + "-pmruids";
    if (Language.ENGLISH.getCode().equals(languageCode)) {
      key =
          SettingsModel.getInstance().getSettings().getKeyPrefix()
              + "-"
              + languageCode
              + "-pmruids";
    }
    return key;
  }

  @Override
  public Map<String, Object> toMap() {
    // Returns null instead of an empty map when the list is empty.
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

    // The stored list is expected back as a JSONArray under the same key that toMap used.
    JSONArray arr = (JSONArray) data.get(getKey());
    this.recentUids = JsonUtils.toStringList(arr);
  }

  public List<UserProfile> getRecentItems() {
    // recent items are kept only for signed-in users
    if (!SessionManager.getInstance().isLoggedIn()) {
      // clear list and recreate blank
      this.recentUids = new ArrayList<String>();
      // Saving the emptied list clears the stored history as well as the copy in memory.
      CouchbaseStore.getInstance().save(this, true);
      return new ArrayList<UserProfile>();
    }

    List<String> mixedIds =
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), languageCode)
            .getAuthorIds();
    // Seeds an empty list from getAuthorIds, or else keeps only the recent ids still in that list,
    // in their existing order.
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
      return new ArrayList<UserProfile>();
    }
    int mruSize = this.recentUids.size();
    // At or above the limit, the trimmed list is used for the lookup without being saved.
    if (mruSize >= limit) {
      List<List<String>> uids = ListUtils.partition(this.recentUids, limit);
      this.recentUids = uids.get(0);
      return new UserDataMapper().getUsers(this.recentUids);
    } else {
      // Below the limit, the remaining author ids are appended after the recent ones, then the
      // list is trimmed and saved. Example with limit 5: recent [p] and authors [q, p, r] give [p,
      // q, r].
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
      return new UserDataMapper().getUsers(this.recentUids);
    }
  }

  /**
   * Unlike MagazineMruStore.removeItem, this saves only when the id was present and sends no
   * listener notification.
   */
  public void removeItem(String uid) {
    if (this.recentUids.contains(uid)) {
      this.recentUids.remove(uid);
      CouchbaseStore.getInstance().save(this);
    }
  }
}
