/*
 * Converts between the stored review code and one of four fixed states; fromCode scans values() in
 * declaration order.
 */
package com.pelneto.data;

/**
 * The editors' review of an article, kept in the 5-bit review field of JarItem's flags. An unknown
 * code maps to NONE.
 */
public enum ReviewState {
    NONE(0), WAITING(1), APPROVED(2), REJECTED(3);

    private int code;

    ReviewState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The search covers only codes 0 to 3, so any other code, negative ones included, comes back
     * as NONE and never as null.
     */
    public static ReviewState fromCode(int code) {
        for (ReviewState value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NONE;
    }
}
