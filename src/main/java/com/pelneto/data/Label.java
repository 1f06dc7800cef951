/*
 * Holds one text string; only setText stores a value, and setCaption, setBadge and setHint discard
 * theirs.
 */
package com.pelneto.data;

public class Label {
    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCaption(String caption) {
    }

    public void setBadge(String badge) {
    }

    public void setHint(String hint) {
    }
}
