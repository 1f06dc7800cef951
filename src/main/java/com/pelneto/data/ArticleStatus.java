/*
 * Each status carries a fixed code stored in place of its ordinal, so codes stay stable if
 * constants are reordered.
 */
package com.pelneto.data;

/**
 * The publishing state of an article written in the app, kept in the 5-bit status field of
 * JarItem's flags. An unknown code maps to DRAFT.
 */
public enum ArticleStatus {
    DRAFT(0), NEEDS_REVIEW(1), PUBLISHED(2);

    private int code;

    ArticleStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ArticleStatus fromCode(int code) {
        // A linear scan over the three values; a code such as 5 or -1 matches none.
        for (ArticleStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return DRAFT;
    }
}
