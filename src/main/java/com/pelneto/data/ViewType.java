/*
 * Maps view type names and numeric codes both ways, and falls back to NONE (code 0) for a blank
 * name, an unknown name or an unknown code.
 */
package com.pelneto.data;

import com.pelneto.util.StringUtils;

public enum ViewType {

    NONE            (0),
    LIST_VIEW       (1),
    BIG_CARD_VIEW   (2);

    private int code;
    ViewType(int code) {
        this.code = code;
    }

    public static ViewType fromName(String name) {
        if (StringUtils.isBlank(name)) {
            return NONE;
        }
        for(ViewType viewType : ViewType.values()) {
            // Matches the constant name ignoring case, so "big_card_view" gives BIG_CARD_VIEW, and
            // nameOf(2) returns that same constant name.
            if (viewType.toString().equalsIgnoreCase(name)) {
                return viewType;
            }
        }
        return NONE;
    }



    public static ViewType fromCode(int code) {
        for (ViewType viewType : values()) {
            if (viewType.getCode() == code) {
                return viewType;
            }
        }
        return NONE;
    }

    public int getCode() {
        return code;
    }

    public static int codeOf(String name) {
        return fromName(name).getCode();
    }

    public static String nameOf(int code) {
        return fromCode(code).name();
    }

}
