/*
 * getLabel and getValue return the same string, so either may be used for the stored setting.
 */
package com.pelneto.data;

/**
 * How the cards of a feed move: one card a swipe (flick) or a free scroll. Each style carries a
 * lowercase label, the value kept in Settings ("kfss").
 */
public enum CardStyle {
    FLICK("flick"),
    SCROLL("scroll");

    private String label;

    CardStyle(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return label;
    }
}
