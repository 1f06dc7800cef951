/*
 * Holds one media entry's url, type, caption and visible flag with plain getters and setters;
 * visible starts false until setVisible(true) is called, and no other state is kept.
 */
package com.pelneto.data;

public class MediaInfo {
    String url;
    String type;
    String caption;
    boolean visible = false;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
    }
}
