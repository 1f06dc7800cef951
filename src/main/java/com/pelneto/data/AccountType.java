/*
 * Maps account kinds to the integer codes they are stored under, and back again, by enum name or
 * by code. Unknown, blank or unmatched input falls back to NONE rather than null or an exception,
 * so callers can chain getCode or name directly.
 */
package com.pelneto.data;

import com.pelneto.util.StringUtils;

public enum AccountType {
    NONE(0),
    ENTERPRISE(1),
    CELEBRITY(2),
    POLITICIAN(3),
    NGO(4),
    PUBLISHER(5),
    COMMUNITY(6),
    EDUCATIONAL_INSTITUTE(7),
    GOVERNMENTAL_ORGANIZATION(8),
    ORGANIZATION(9);

    private int code;

    AccountType(int code) {
        this.code = code;
    }

    public static int codeOf(String key) {
        return AccountType.fromName(key).getCode();
    }

    public int getCode() {
        return code;
    }

    public static AccountType fromName(String key) {
        if (StringUtils.isBlank(key)) {
            return NONE;
        }
        // The name match ignores case, so fromName("celebrity") gives CELEBRITY, and codeOf of the
        // same text gives 2.
        for (AccountType item : AccountType.values()) {
            if (item.toString().equalsIgnoreCase(key)) {
                return item;
            }
        }

        return NONE;
    }

    public static String nameOf(int id) {
        return AccountType.fromCode(id).name();
    }

    public static AccountType fromCode(int code) {
        for (AccountType item : AccountType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }

        return NONE;
    }
}
