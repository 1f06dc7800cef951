/*
 * Static null-tolerant checks and text helpers; isBlank underlies isNotBlank and countWords, and
 * escapeHtml and stripHtml pass null through unchanged.
 */
package com.pelneto.util;

import android.text.Html;
import android.text.TextUtils;

/**
 * Null-safe string checks and small text helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        // trim removes leading and trailing characters up to U+0020, so tabs and newlines count as
        // blank but other Unicode spaces such as U+00A0 do not.
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    /** Escapes &amp;, &lt;, &gt;, quotes and apostrophes for use inside HTML. */
    public static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /** The plain text of an HTML fragment; null stays null. */
    public static String stripHtml(String html) {
        return html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** Number of whitespace-separated words; 0 for null or blank text. */
    public static int countWords(CharSequence text) {
        if (isBlank(text)) {
            return 0;
        }
        // Trimming first keeps leading whitespace from yielding an empty first token; for example,
        // "  a  b c " trims to "a  b c" and splits into 3 words.
        return text.toString().trim().split("\\s+").length;
    }

    /** True when text contains the given part; false when either is null. */
    public static boolean containsText(String text, String part) {
        // An empty part returns true for any non-null text, as String.contains does.
        return text != null && part != null && text.contains(part);
    }
}
