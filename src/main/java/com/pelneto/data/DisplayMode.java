/*
 * Three display modes, each holding the lowercase label that getLabel returns.
 */
package com.pelneto.data;

public enum DisplayMode {
    LIST("list"),
    CARD("card"),
    SCROLL("scroll");

    private String label;

    DisplayMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
