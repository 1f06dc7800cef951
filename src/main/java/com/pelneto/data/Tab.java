/*
 * A mutable bean for one tab, filled through its setters. Several getters are aliases over the
 * same backing field, so the id and the page type each answer to more than one name. The shown
 * title falls back to the name, and the analytics view name falls back to a default the caller
 * passes in.
 */
package com.pelneto.data;

import android.content.Context;

/**
 * A tab of the home, profile or settings screen, as the raw tab files (keys "id", "pageType",
 * "eventName", "title", "topicId", "subtabPosition", "ts", "buzznative") and TabUtils describe it.
 * The id says which kind of tab it is, the page type which feed it shows.
 */
public class Tab
{
    /**
     * Read back through getId, getTabType and getKey alike.
     */
    private String id;
    /**
     * Shared by getPageType, getType and getFeedType; setType and setPageType write this same
     * field.
     */
    private String pageType;
    private String title;
    private String topicId;
    private String eventName;
    private String category;
    private String name;
    /** "ts": Home shows the tab (TabUtils.removeEmptyTabs); the tabs built in code (Local, the city's) are shown. */
    private boolean ts = true;
    private boolean buzzNative;
    private int subtabPosition;
    private boolean enabled;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPageType() { return pageType; }
    public void setPageType(String pageType) { this.pageType = pageType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTopicId() { return topicId; }
    public void setTopicId(String topicId) { this.topicId = topicId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    /** The kind of a tab offered for reordering ("topic", "source", "mzP") is its page type. */
    public String getType() { return pageType; }
    /**
     * Overwrites pageType, so changing a tab's type also changes what getFeedType returns.
     */
    public void setType(String type) { this.pageType = type; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isTs() { return ts; }
    public void setTs(boolean ts) { this.ts = ts; }
    public boolean isBuzzNative() { return buzzNative; }
    public void setBuzzNative(boolean buzzNative) { this.buzzNative = buzzNative; }
    public int getSubtabPosition() { return subtabPosition; }
    public void setSubtabPosition(int subtabPosition) { this.subtabPosition = subtabPosition; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Aliases of id: changing the id changes the tab type and the key together.
     */
    public String getTabType() { return id; }
    public String getKey() { return id; }
    public String getFeedType() { return pageType; }
    /**
     * Returns category, not name; the title fallback uses name instead.
     */
    public String getCategoryName() { return category; }

    /** The title shown on the tab: the given title, or else the name of the topic or source. */
    public String getTitle(Context context) { return title != null ? title : name; }
    /**
     * Both go through getTitle, so a tab with neither a title nor a name yields null; the context
     * argument is not read.
     */
    public String getDisplayName(Context context) { return getTitle(context); }
    public String getTabName(Context context) { return getTitle(context); }

    /** The analytics view name: the tab's own event name where it has one. */
    public String getViewName(String viewName) { return eventName != null && !eventName.isEmpty() ? eventName : viewName; }
}
