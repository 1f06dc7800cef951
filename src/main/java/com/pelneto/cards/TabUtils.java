/*
 * Builds the ordered list of Tab objects that screens show, either hard-coded for a few fixed
 * resource names or parsed from a JSON raw resource, and turns tabs back into JSON. For home tabs,
 * buildTabs and getHomeTabs check the current SettingsModel settings, dropping tabs titled World
 * when the country name is World and then running filterTabs. buildTabs also inserts a local or
 * city tab and a tab held in the "tab" preference. getHomeTabs reads the HomeTabsCache instead of
 * the resource and, once per country code, splices in cricket and election tabs from getEandCTabs,
 * then saves the cache through CouchbaseStore. parseTab and tabToJson share the keys id, pageType,
 * title, topicId, subtabPosition, ts and buzznative, so parseTabs and tabsToJson are the read and
 * write halves of one format.
 */
package com.pelneto.cards;

import android.content.Context;
import android.text.TextUtils;

import com.pelneto.R;
import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.HomeTabsCache;
import com.pelneto.data.Settings;
import com.pelneto.data.Tab;
import com.pelneto.data.UserProfile;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabUtils {

	/**
	 * Calls buildTabs as a non-publisher with no profile; only the settings_tabs branch looks at
	 * those two arguments.
	 */
	public static List<Tab> getTabs(Context context, String resName, String key) {
		return buildTabs(context, resName, key, false, null);
	}

	/**
	 * resName is compared, ignoring case, with five fixed names that return built-in lists. Any
	 * other name is looked up as a raw resource of that name, whose JSON holds an object under
	 * resName and, inside that object, an array under key.
	 */
	public static List<Tab> buildTabs(Context context, String resName, String key, boolean isPublisher, UserProfile profile) {
		if (resName.equalsIgnoreCase("celeb_foryou_tabs")) {
			List<Tab> tabList = new ArrayList<Tab>();
			Tab myReadsTab = new Tab();
			myReadsTab.setId("cforyou");
			myReadsTab.setPageType("celebforyou");
			myReadsTab.setTitle("Celebrity");
			myReadsTab.setEventName("celebforyou");
			tabList.add(myReadsTab);
			return tabList;
		} else if (resName.equalsIgnoreCase("buzz_tabs")) {
			List<Tab> tabList = new ArrayList<Tab>();
			Tab myReadsTab = new Tab();
			myReadsTab.setId("foryou");
			myReadsTab.setPageType("nativebuzz");
			myReadsTab.setTitle("Celebrity Top Tweets");
			myReadsTab.setEventName("nativebuzz");
			tabList.add(myReadsTab);
			return tabList;
		}
		else if (resName.equalsIgnoreCase("notif_tabs")) {
			List<Tab> tabList = new ArrayList<Tab>();
			Tab myReadsTab = new Tab();
			myReadsTab.setId("recent");
			myReadsTab.setPageType("appnotifications");
			myReadsTab.setTitle("Notifications");
			myReadsTab.setEventName("Notifications");
			tabList.add(myReadsTab);
			return tabList;
		}
		else if (resName.equalsIgnoreCase("discover_page_tabs")) {
			List<Tab> tabList = new ArrayList<Tab>();
			Tab fbTab = new Tab();
			fbTab.setId("facebook");
			fbTab.setPageType("friends");
			fbTab.setTitle("Facebook");
			Tab pelnetoTab = new Tab();
			pelnetoTab.setId("pelneto");
			pelnetoTab.setPageType("veoozusers");
			pelnetoTab.setTitle("Pelneto");
			Tab contactTab = new Tab();
			contactTab.setId("contacts");
			contactTab.setPageType("contacts");
			contactTab.setTitle("Contacts");
			// Only the Pelneto tab is added; the Facebook and Contacts tabs are built but left out
			// of the list.
			tabList.add(pelnetoTab);
			return tabList;
		}else if (resName.equalsIgnoreCase("settings_tabs")) {
			// The settings tabs appear in the order of the checks below. Example: a publisher
			// whose profile hasPublished gets [Posts, Published]; a logged-out non-publisher on
			// the primary flavor gets [localized social tab, Posts, Saved].
			List<Tab> tabList = new ArrayList<Tab>();
			if(!isPublisher) {
				Tab tab = new Tab();
				tab.setId("magazinesfeed");
				tab.setPageType("followingmzfeed");
				tab.setTitle(ResourceUtils.getLocalizedString(context, R.string.tab_social));
				tabList.add(tab);
			}
			Tab postTab = new Tab();
			postTab.setId("post");
			postTab.setPageType("postP");
			postTab.setTitle("Posts");
			tabList.add(postTab);
			// My Stories needs all three: not a publisher, AppUtils.isLollipopMr1OrLater() true,
			// and a logged-in session.
			if(AppUtils.isLollipopMr1OrLater() && !isPublisher) {
				if(SessionManager.getInstance().isLoggedIn()) {
					Tab tab = new Tab();
					tab.setId("myS");
					tab.setPageType("myStories");
					tab.setTitle("My Stories");
					tabList.add(tab);
				}
			}
			if(isPublisher && profile!=null && profile.hasPublished()) {
				Tab tab = new Tab();
				tab.setId("pS");
				tab.setPageType("published");
				tab.setTitle("Published");
				tabList.add(tab);
			}

			// Magazines appears only outside the primary flavor, and only for a logged-in user
			// whose account has magazines enabled.
			if (!AppFlavor.getInstance().isPrimary() && !isPublisher) {
				if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().getUser().isMagazinesEnabled()) {
					Tab magazineTab = new Tab();
					magazineTab.setId("magazines");
					magazineTab.setPageType("mzP");
					magazineTab.setTitle("Magazines");
					tabList.add(magazineTab);
				}
			}
			if(!isPublisher) {
				Tab tab = new Tab();
				tab.setId("saved");
				tab.setPageType("favourite");
				tab.setTitle("Saved");
				tabList.add(tab);
			}

			return tabList;
		}

		int id = ResourceUtils.getResourceId(context, resName, "raw");

		try {
			JSONObject json = new JSONObject(ResourceUtils.readRawText(context, id));

			json = json.getJSONObject(resName);

			JSONArray jsonArray = json.getJSONArray(key);

			// parseTabs drops entries that fail to parse, so this list can be shorter than the
			// JSON array.
			List<Tab> tabList = parseTabs(jsonArray);

			if (resName.equalsIgnoreCase("home_tabs")) {
				Settings settings = SettingsModel.getInstance().getSettings();


				Tab localTab;
				// With no locale set, a generic local tab is built. Otherwise a city tab is built
				// whose title comes from settings.getDateFormat() and whose topicId is the locale,
				// the same shape parseTab gives a local or city entry.
				if(TextUtils.isEmpty(settings.getLocale())) {
					localTab = new Tab();
					localTab.setId("local");
					localTab.setTopicId("local");
					localTab.setPageType("local");
					localTab.setTitle("Local");
				}else {
					localTab = new Tab();
					localTab.setId("city");
					localTab.setPageType("category");
					localTab.setTitle(settings.getDateFormat());
					localTab.setTopicId(settings.getLocale());
				}

				// Inserted at index 2, or at the end when fewer than two tabs were parsed. With
				// one parsed tab it goes to index 1.
				tabList.add(Math.min(tabList.size(), 2), localTab);

				// stored as "title,topicId,position,countryCode"
				String tabFromPushNotif = AppPreferences.getInstance().getString("tab");
				// The pushed tab is added only when all four comma-separated parts are present and
				// the fourth matches the current country code, ignoring case. Any other stored
				// value is passed over.
				if(StringUtils.isNotBlank(tabFromPushNotif)) {
					String split[] = tabFromPushNotif.split(",");

					if(split.length == 4 && split[3].equalsIgnoreCase(settings.getCountryCode())) {
						Tab tab = new Tab();
						tab.setId("topic");
						tab.setTitle(split[0]);
						tab.setTopicId(split[1]);
						tab.setPageType("topic");
						// A pushed tab is shown (removeEmptyTabs keeps only shown tabs).
						tab.setTs(true);
						// The stored position counts from 1 and is capped at size - 1, so the tab
						// is never appended as the last entry. Example: with 5 tabs, position 3
						// gives index 2 and position 9 gives index 4, just before the final tab.
						tabList.add(Math.min(tabList.size() - 1, Integer.parseInt(split[2]) - 1), tab);
					}
				}

				// Runs before filterTabs, so World-titled tabs are already gone when the
				// country-specific filter runs.
				if (settings.getCountryName().equalsIgnoreCase("World")) {
					removeWorldTabs(context, tabList);
				}

				filterTabs(tabList, context);
			}

			return tabList;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<Tab>();
	}

	/**
	 * Converts each tab with tabToJson. A tab whose conversion returns null or throws is left out,
	 * so the array can be shorter than the list.
	 */
	public static JSONArray tabsToJson(List<Tab> tabList, Context context) {
		JSONArray jsonArray = new JSONArray();

		for (Tab tab : tabList) {
			try {
				JSONObject tabJson = tabToJson(tab, context);

				if (tabJson != null) {
					jsonArray.put(tabJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return jsonArray;
	}

	/**
	 * Builds a shown (ts true) sforyou tab that has the same id, myPelneto, as createForYouTab.
	 * Its title is computed by getTitle(context) after pageType, id and topicId are set, and is
	 * then stored on the tab.
	 */
	public static Tab createSForYouTab(Context context) {
		Tab sForYou = new Tab();
		sForYou.setPageType("sforyou");
		sForYou.setId("myPelneto");
		sForYou.setTs(true);
		sForYou.setTopicId("sforyou");
		sForYou.setTitle(sForYou.getTitle(context));
		return sForYou;
	}


	/**
	 * Removes, in place, every tab whose title from getTitle(context) equals World, ignoring case.
	 * Callers decide when to run it, based on the country name.
	 */
	private static void removeWorldTabs(Context context, List<Tab> tabList) {
		Iterator<Tab> iterator = tabList.iterator();

		while (iterator.hasNext()) {
			Tab tab = iterator.next();

			if (tab.getTitle(context).equalsIgnoreCase("World")) {
				iterator.remove();
			}
		}
	}

	/**
	 * Changes the given list in place. cricket and election tabs stay only when the settings
	 * country name is IN. An sforyou tab is removed when the state name is None or equals the
	 * country code; otherwise its title is recomputed through getTitle(context) and its topicId is
	 * reset to sforyou.
	 */
	private static void filterTabs(List<Tab> tabList, Context context) {
		Iterator<Tab> iterator = tabList.iterator();
		Settings settings = SettingsModel.getInstance().getSettings();
		while (iterator.hasNext()) {
			Tab tab = iterator.next();

			if ((tab.getId().equalsIgnoreCase("cricket")
					|| tab.getId().equalsIgnoreCase("election"))
					&& !settings.getCountryName().equalsIgnoreCase("IN")) {
				iterator.remove();
			}
			if(tab.getPageType().equalsIgnoreCase("sforyou")) {
				if(settings.getCountryCode().equalsIgnoreCase(settings.getStateNameOrNone())
						|| settings.getStateNameOrNone().equalsIgnoreCase("None")){
					iterator.remove();
				}else {
					tab.setPageType("sforyou");
					tab.setTitle(tab.getTitle(context));
					tab.setTopicId("sforyou");
				}
			}
		}
	}

	/**
	 * Keeps only tabs whose ts flag is true and removes the rest from the same list, which is
	 * returned for chaining. When ListUtils reports the list empty, it is returned untouched.
	 */
	public static List<Tab> removeEmptyTabs(List<Tab> tabs) {
		if (ListUtils.isNotEmpty(tabs)) {
			Iterator<Tab> itr = tabs.iterator();
			while (itr.hasNext()) {
				Tab tab = itr.next();
				if (!tab.isTs()) {
					itr.remove();
				}
			}
		}
		return tabs;
	}

	/**
	 * Starts from the tabs saved in HomeTabsCache. If nothing is cached, it returns a new empty
	 * list and skips the one-time insertion below.
	 */
	public static List<Tab> getHomeTabs(Context context, boolean removeEmptyTabs) {
		List<Tab> tabs = new HomeTabsCache(context).loadTabs();

		if(ListUtils.isEmpty(tabs)) {
			return new ArrayList<>();
		}

		Settings settings = SettingsModel.getInstance().getSettings();
		if (settings != null && StringUtils.isNotBlank(settings.getCountryName()) && settings.getCountryName().equalsIgnoreCase("World")) {
			removeWorldTabs(context, tabs);
		}
		filterTabs(tabs, context);
		if (removeEmptyTabs) {
			removeEmptyTabs(tabs);
		}

		String cc = SettingsModel.getInstance().getSettings().getCountryCode();
		// The preference flag is per country code, so the cricket and election insertion runs once
		// for each country the user selects. The flag is set even when getEandCTabs returns null
		// or nothing, so that attempt is not repeated.
		if(!AppPreferences.getInstance().getBoolean(cc+"EandCTabsAdded", false)){
			List<Tab> eAndCTabs = getEandCTabs(context, cc);
			// The cache is loaded again rather than saving tabs, because tabs has been filtered
			// above. The stored list gets the same new tabs at index 1.
			List<Tab> cachedTabs = new HomeTabsCache(context).loadTabs();
			if(ListUtils.isNotEmpty(eAndCTabs)) {
				// Index 1 places the new tabs right after the first tab. They skip filterTabs in
				// this call, but getEandCTabs already limits them to country name IN.
				tabs.addAll(1, eAndCTabs);
				cachedTabs.addAll(1, eAndCTabs);
			}
			AppPreferences.getInstance().putBoolean(cc+"EandCTabsAdded", true);
			HomeTabsCache homeTabsCache = new HomeTabsCache(cachedTabs, context);
			CouchbaseStore.getInstance().save(homeTabsCache);
		}

		return tabs;

	}

	/**
	 * Each element goes through parseTab. An element that is not an object, or that parseTab turns
	 * into null, is dropped silently, so one bad entry never fails the whole array. A null array
	 * gives an empty list.
	 */
	public static List<Tab> parseTabs(JSONArray jsonArray) {
		List<Tab> tabList = new ArrayList<Tab>();

		if (jsonArray != null && jsonArray.length() >= 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject tabJson = jsonArray.getJSONObject(i);

					Tab tab = parseTab(tabJson);

					if (tab != null) {
						tabList.add(tab);
					}
				} catch (Exception e) {
				}
			}
		}
		return tabList;
	}


	/**
	 * countryCode is used as the JSON array key. Returns null outside "IN" and keeps only the
	 * cricket and election entries.
	 */
	public static List<Tab> getEandCTabs(Context context, String countryCode) {
		String resName = "home_tabs";
		int id = ResourceUtils.getResourceId(context, resName, "raw");
		List<Tab> tabList = null;
		String country = SettingsModel.getInstance().getSettings().getCountryName();
		// The gate tests the country name, the same test filterTabs uses, so tabs returned here
		// are not removed again by filterTabs.
		if(!country.equalsIgnoreCase("IN")) {
			return null;
		}try {
			JSONObject json = new JSONObject(ResourceUtils.readRawText(context, id));

			json = json.getJSONObject(resName);

			JSONArray jsonArray = json.getJSONArray(countryCode);
			tabList = parseTabs(jsonArray);

			Iterator<Tab> iterator = tabList.iterator();

			while (iterator.hasNext()) {
				Tab tab = iterator.next();
				if (!tab.getId().equalsIgnoreCase("cricket") && !tab.getId().equalsIgnoreCase("election")) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// After a failure this returns what tabList holds at that point: null if the failure came
		// before parseTabs, otherwise the list as far as filtering got.
		return tabList;

	}
	/**
	 * Returns null when reading any field throws, for example a subtabPosition that is not an
	 * integer; parseTabs then drops the entry.
	 */
	private static Tab parseTab(JSONObject tabJson) {
		try {
			Tab tab = new Tab();
			if (!tabJson.isNull("id")) {
				String id = tabJson.getString("id");
				tab.setId(id);
				String locale = SettingsModel.getInstance().getSettings().getLocale();
				String cityName = SettingsModel.getInstance().getSettings().getDateFormat();
				// An id of local or city becomes the city tab whenever a locale is set. The method
				// then returns at once without reading pageType, title, ts or the other fields.
				if ((id.equalsIgnoreCase("local") || id.equalsIgnoreCase("city")) && StringUtils.isNotBlank(locale)) {
					tab.setId("city");
					tab.setTitle(cityName);
					tab.setTopicId(locale);
					tab.setPageType("category");
					return tab;
				}

			}

			if (!tabJson.isNull("pageType")) {
				tab.setPageType(tabJson.getString("pageType"));
			}
			if (!tabJson.isNull("eventName")) {
				tab.setEventName(tabJson.getString("eventName"));
			}
			if (!tabJson.isNull("title")) {
				tab.setTitle(tabJson.getString("title"));
			}
			if (!tabJson.isNull("topicId")) {
				tab.setTopicId(tabJson.getString("topicId"));
			}
			if (!tabJson.isNull("subtabPosition")) {
				// subtabPosition is read as text and parsed, so it must hold a plain integer.
				tab.setSubtabPosition(Integer.parseInt(tabJson.getString("subtabPosition")));
			}
			if (!tabJson.isNull("ts")) {
				tab.setTs(Boolean.parseBoolean(tabJson.getString("ts")));
			}
			if (!tabJson.isNull("buzznative")) {
				tab.setBuzzNative(Boolean.parseBoolean(tabJson.getString("buzznative")));
			}
			return tab;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The Locale takes the country code as its language argument. The title is the home_tab_foryou
	 * string resolved for that Locale.
	 */
	public static Tab createForYouTab(Context context) {
		Tab myReadsTab = new Tab();
		myReadsTab.setPageType("foryou");
		myReadsTab.setId("myPelneto");
		myReadsTab.setTs(true);
		myReadsTab.setTopicId("foryou");
		Locale currentLocale = new Locale(SettingsModel.getInstance().getSettings().getCountryCode());
		myReadsTab.setTitle(ResourceUtils.getStringForLocale(currentLocale, R.string.home_tab_foryou, context));
		return myReadsTab;

	}
	/**
	 * Writes id, pageType, title and topicId only when they are non-blank, and always writes
	 * subtabPosition, ts and buzznative. eventName is not written, so it does not come back
	 * through parseTab.
	 */
	private static JSONObject tabToJson(Tab tab, Context context) {
		try {
			JSONObject json = new JSONObject();

			if (StringUtils.isNotBlank(tab.getId())) {
				json.put("id", tab.getId());
			}
			if (StringUtils.isNotBlank(tab.getPageType())) {
				json.put("pageType", tab.getPageType());
			}
			if (StringUtils.isNotBlank(tab.getTitle(context))) {
				json.put("title", tab.getTitle(context));
			}
			if (StringUtils.isNotBlank(tab.getTopicId())) {
				json.put("topicId", tab.getTopicId());
			}
			json.put("subtabPosition", tab.getSubtabPosition());
			json.put("ts",tab.isTs());
			json.put("buzznative",tab.isBuzzNative());
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Matches ids ignoring case and returns the first match. When no tab matches, the result is 0,
	 * the same as a match at the first position.
	 */
	public static int indexOfTab(List<Tab> tabs, String id) {
		int index = 0;

		for (int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);

			if (tab.getId().equalsIgnoreCase(id)) {
				index = i;
				break;
			}
		}

		return index;
	}

}
