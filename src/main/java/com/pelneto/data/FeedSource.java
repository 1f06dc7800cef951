/*
 * Describes a feed source, topic or category entry. Label, name, icon and url are plain fields,
 * while type, language, level and several yes/no markers are all read from the single flags int
 * that setFlags sets. No setter updates a single bit, so flags must arrive already packed. The
 * alias methods near the end return the same fields under other names: getId, getFollowId and
 * getName share name, and getImage, getLogo and getParent share parent.
 */
package com.pelneto.data;

import com.pelneto.util.EnumLookup;
import com.pelneto.util.LanguageUtils;

public class FeedSource {

    private String label;
    private String name;
    private String image;
    private String url;
    private MediaItem parent;

    private int flags;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return image;
    }

    /**
     * The type code sits in bits 8 to 12. For flags 0x4200, (0x4200 >> 8) & 0x1F gives 2, and
     * EnumLookup turns that code into the Category.
     */
    public Category getType() {
        return EnumLookup.fromId((flags >> TYPE_SHIFT) & TYPE_MASK);
    }

    public String getUrl() {
        return url;
    }

    public int getLevel() {
        return (flags >> LEVEL_SHIFT) & LEVEL_MASK;
    }

    public boolean isCategory() {
        Category type = getType();
        return Category.CATEGORY.equals(type);
    }

    public boolean isFeatured() {
        return ((flags >> FEATURED_SHIFT) & FEATURED_MASK) == 1;
    }

    public boolean isGroup() {
        Category type = getType();
        return Category.GROUP.equals(type);
    }

    /**
     * Reads marker bit 18, which is separate from the type bits that isTopicSource compares with
     * Category.TOPIC, so the two answers can differ.
     */
    public boolean isTopic() {
        return ((flags >> TOPIC_SHIFT) & TOPIC_MASK) == 1;
    }

    public boolean isSource() {
        Category type = getType();
        return Category.SOURCE.equals(type);
    }

    public boolean isTopicSource() {
        Category type = getType();
        return Category.TOPIC.equals(type);
    }

    public boolean isDefault() {
        return ((flags >> DEFAULT_SHIFT) & DEFAULT_MASK) == 1;
    }

    public boolean isSelected() {
        return ((flags >> SELECTED_SHIFT) & SELECTED_MASK) == 1;
    }

    public boolean isHidden() {
        return ((flags >> HIDDEN_SHIFT) & HIDDEN_MASK) == 1;
    }

    public void setParent(MediaItem parent) {
        this.parent = parent;
    }

    /**
     * The language code is the six bits from 2 to 7, which are passed to LanguageUtils for the
     * name.
     */
    public String getDisplayName() {
        return LanguageUtils.nameFromCode((flags >> LANGUAGE_SHIFT) & LANGUAGE_MASK);
    }

    public MediaItem getParent() {
        return parent;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isEnabled() {
        return ((flags >> ENABLED_SHIFT) & ENABLED_MASK) == 1;
    }

    /**
     * Layout of flags: language in bits 2-7, type 8-12, enabled 14, default 15, featured 16,
     * selected 17, topic 18, hidden 19 and level 20-21. Each shift pairs with the mask of the same
     * name.
     */
    private static int TYPE_SHIFT = 8;
    private static int LANGUAGE_SHIFT = 2;
    private static int ENABLED_SHIFT = 14;
    private static int DEFAULT_SHIFT = 15;
    private static int FEATURED_SHIFT = 16;
    private static int SELECTED_SHIFT = 17;
    private static int TOPIC_SHIFT = 18;
    private static int HIDDEN_SHIFT = 19;
    private static int LEVEL_SHIFT = 20;

    private static int LANGUAGE_MASK = 0x3F;
    private static int LEVEL_MASK = 0x03;
    private static int TYPE_MASK = 0x1F;
    private static int ENABLED_MASK = 0x01;
    private static int DEFAULT_MASK = 0x01;
    private static int FEATURED_MASK = 0x01;
    private static int SELECTED_MASK = 0x01;
    private static int TOPIC_MASK = 0x01;
    private static int HIDDEN_MASK = 0x01;

    public void setFlags(int flags) {
        this.flags = flags;
    }

    // Callers ask for these under other names; the ItemV3 keys (data.json.ItemMapper) are noted.

    /** "i": the id, kept as name. */
    public String getId() { return name; }
    public String getFollowId() { return name; }

    /** The host of the url ("l"). */
    public String getDomain() {
        // Uri.getHost gives null when the url has no authority part, as well as when url itself is
        // null.
        return url == null ? null : android.net.Uri.parse(url).getHost();
    }

    /** The language in the flags. */
    public String getLanguage() { return getDisplayName(); }

    /** A source whose stories' full text is served (the enabled bit). */
    public boolean isFullTextSource() { return isEnabled(); }

    /** "mm": the source's logo. */
    public MediaItem getImage() { return parent; }
    public MediaItem getLogo() { return parent; }
}
