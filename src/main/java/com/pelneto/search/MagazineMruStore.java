/*
 * Keeps a short, per-language list of recently used magazine ids, saves it through CouchbaseStore
 * and turns it into ArticlePost objects for display. getInstance hands out one shared store per
 * language code, and its constructor reads the saved list stored under getKey. recordRecent moves
 * a followed magazine to the front of the list. getRecentItems reconciles the list with the ids
 * from MyInterestsModel.getMixedIds, pads and trims it to limit, and fetches the posts from
 * MagazineRepository. Saving goes through CouchbaseStore, which gets the document id from getKey
 * and the body from toMap.
 */
package com.pelneto.search;

import com.pelneto.cards.MagazineRepository;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SessionManager;
import com.pelneto.cards.SettingsModel;
import com.pelneto.couchbase.Couchable;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.ArticlePost;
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

public class MagazineMruStore implements Couchable {
  /**
   * Upper bound on the list; recordRecent and getRecentItems both cut the list down to the first
   * chunk ListUtils.partition makes for this size.
   */
  private int limit = 5;
  private CouchbaseStore store = CouchbaseStore.getInstance();
  /**
   * Ids ordered most recent first, since recordRecent inserts at index 0.
   */
  List<String> recentUids = new ArrayList<String>();
  String languageCode;
  /**
   * Static, so every caller asking for the same code shares one instance and one list; getInstance
   * fills it lazily.
   */
  static Map<String, MagazineMruStore> instances = new HashMap<String, MagazineMruStore>();

  public MagazineMruStore(String code) {
    this.languageCode = code;
    // loadFromCache builds its key from languageCode, so the field has to be set before this call.
    loadFromCache();
  }

  /**
   * Returns the registered store for this code, or creates one (which reads its saved list in the
   * constructor), registers it and returns it.
   */
  public static MagazineMruStore getInstance(String code) {
    if (instances.containsKey(code)) {
      MagazineMruStore store = instances.get(code);
      store.setLanguageCode(code);
      return store;
    }
    MagazineMruStore store = new MagazineMruStore(code);
    store.setLanguageCode(code);
    instances.put(code, store);
    return store;
  }

  private void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  /**
   * Only ArticlePost items are recorded, and only for a signed-in session that has a user; any
   * other case returns with no save and no notification.
   */
  public void recordRecent(Object item, boolean fromPillsSearch) {
    if (!(item instanceof ArticlePost)) {
      return;
    }
    if (!SessionManager.getInstance().isLoggedIn()) {
      return;
    }
    if (SessionManager.getInstance().getUser() == null) {
      return;
    }

    String uid = ((ArticlePost) item).getId();
    // Removing first keeps each id at most once, so recording an id again moves it instead of
    // duplicating it.
    if (recentUids.contains(uid)) {
      recentUids.remove(uid);
    }

    MyInterestsModel mux =
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), languageCode);
    boolean followed = mux.isTopicFollowed(uid);
    // The id goes back in only when the magazine is followed. Example: with [a, b, c], recording
    // followed b gives [b, a, c], while recording unfollowed b gives [a, c].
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
    // Document id and map key: a code such as de gives "de-mmruids"; the English code alone gets
    // the settings key prefix in front, as "<prefix>-<code>-mmruids".
    String key = languageCode + "-mmruids";
    if (Language.ENGLISH.getCode().equals(languageCode)) {
      key =
          SettingsModel.getInstance().getSettings().getKeyPrefix()
              + "-"
              + languageCode
              + "-mmruids";
    }
    return key;
  }

  @Override
  public Map<String, Object> toMap() {
    // An empty list yields null rather than an empty map, so callers of toMap have to accept null.
    if (ListUtils.isEmpty(recentUids)) {
      return null;
    }
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    map.put(getKey(), recentUids);
    return map;
  }

  private void loadFromCache() {
    String key = getKey();

    // A missing document starts an empty list; otherwise the list is read from the entry that
    // toMap wrote under the same key.
    Map<String, Object> data = store.get(key);

    if (data == null) {
      this.recentUids = new ArrayList<String>();
      return;
    }

    // The stored value is cast to JSONArray, so the store must hand the list back in that form.
    JSONArray arr = (JSONArray) data.get(getKey());
    this.recentUids = JsonUtils.toStringList(arr);
  }

  public List<ArticlePost> getRecentItems() {
    // recent items are kept only for signed-in users
    if (!SessionManager.getInstance().isLoggedIn()) {
      // clear list and recreate blank
      this.recentUids = new ArrayList<String>();
      // The emptied list is also saved, so the stored history is cleared along with the one in
      // memory.
      CouchbaseStore.getInstance().save(this, true);
      return new ArrayList<>();
    }

    List<String> mixedIds =
        MyInterestsModel.forProfile(AppUtils.getDeviceId(), languageCode)
            .getMixedIds();
    // An empty history is seeded with every id from getMixedIds; otherwise only ids still in that
    // list are kept, in their recent order.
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
      return new ArrayList<ArticlePost>();
    }
    int mruSize = this.recentUids.size();
    // At or above the limit the list is trimmed and the posts are fetched; this branch does not
    // save the trimmed list.
    if (mruSize >= limit) {
      List<List<String>> uids = ListUtils.partition(this.recentUids, limit);
      this.recentUids = uids.get(0);
      return MagazineRepository.getInstance()
          .getMagazines(this.recentUids, AppUtils.getSessionToken());
    } else {
      // Below the limit, the ids from getMixedIds that are not yet in the list are appended, then
      // the list is trimmed and saved. Example with limit 5: recent [a, b] and mixed [b, c, a, d]
      // give [a, b, c, d].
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
      return MagazineRepository.getInstance()
          .getMagazines(this.recentUids, AppUtils.getSessionToken());
    }
  }

  /**
   * Removes the id if present, notifies MyInterestsModel listeners and saves, even when nothing
   * was removed.
   */
  public void removeItem(String uid) {
    if (this.recentUids.contains(uid)) {
      this.recentUids.remove(uid);
    }
    MyInterestsModel.forProfile(AppUtils.getDeviceId(), languageCode)
        .notifyListeners(null, false);
    CouchbaseStore.getInstance().save(this);
  }
}
