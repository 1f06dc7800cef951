package com.pelneto.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Named category of mixed items, with a selection state and a count.
 */
public class ContentCategories {

    private String slug;
    private String name;
    private boolean selected = false;
    private int count = 0;
    private String label;

    /**
     * These tags are public and not final, so any code can reassign them.
     */
    public static String peopleTag = "people";
    public static String topicsTag = "topics";
    public static String trendsTag = "trends";
    public static String storiesTag = "stories";
    public static String videosTag = "videos";
    public static String magazinesTag = "magazines";
    public static String sourcesTag = "sources";
    public static String writersTag = "writers";

    List<Object> items = new ArrayList<>();

    public ContentCategories() {
        // The list created here is thrown away; items is set by its own initialiser.
        new ArrayList<String>();
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getCount() {
        return count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Hooks for subclasses; both do nothing here.
     */
    public void onTagsChanged(List<String> tags) {

    }

    public void onSlugChanged(String slug) {

    }

    // The keys of a feed category (data.json.FeedConverter) under the fields they are kept in.
    private String type;
    private List<String> itemIds = new ArrayList<>();

    /** "id". */
    public void setId(String id) { setSlug(id); }
    /** "pos": the category's place in the feed, kept as count. */
    public void setPosition(int position) { setCount(position); }
    /** "shmo": whether a "more" row is shown, kept as selected. */
    public void setShowMore(boolean showMore) { setSelected(showMore); }
    /** "molbl": the label of the "more" row. */
    public void setMoreLabel(String label) { setLabel(label); }
    /** "type": what the items are (posts, topics, sources, magazines, people). */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<String> getItemIds() { return itemIds; }
    public void setItemIds(List<String> itemIds) { this.itemIds = itemIds; }
}
