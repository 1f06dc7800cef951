/*
 * A feed section item whose slug doubles as its title and whose titleText is shown as the
 * subtitle; setKey and setPath write those two fields.
 */
package com.pelneto.data;

import java.util.List;

public class Section extends BaseFeedItem {

    String slug;
    String titleText;
    String smallImageUrl;
    List<String> items;
    boolean expandedByDefault = true;

    public String getTitleText() {
        return titleText;
    }

    public String getSlug() {
        return slug;
    }

    public List<String> getItems() {
        return items;
    }

    public boolean isMain() {
        // slug must be set first, since calling equalsIgnoreCase on a null slug throws; the match
        // itself ignores case.
        return slug.equalsIgnoreCase("_main");
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    @Override
    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    @Override
    public String getTitle() {
        return slug;
    }

    @Override
    public String getSubtitle() {
        return titleText;
    }

    public void setPath(String titleText) {
        this.titleText= titleText;
    }

    public void setKey(String s) {
        this.slug=s;
    }

    @Override
    public boolean isExpanded() {
        // Nothing in this class changes expandedByDefault, so this returns true unless code in the
        // same package sets it.
        return expandedByDefault;
    }

    public void setChildren2(List<BaseFeedItem> list) {

    }

    /** Made from another item (TagJsonMapper.toTag) rather than read from a feed. */
    private boolean converted;

    public boolean isConverted() {
        return converted;
    }

    public void setConverted(boolean converted) {
        this.converted = converted;
    }
}
