/*
 * Lists the kinds of feed card, each tied to a fixed integer code from 0 to 19 that equals its
 * declaration position and is read back with getCode.
 */
package com.pelneto.data;

public enum CardType{

    NONE(0),
    ADVERTISEMENT(1),
    BUZZ(2),
    NEWS(3),
    PHOTO(4),
    RATING(5),
    RECOMMENDATIONS(6),
    SHARING(7),
    VIDEO(8),
    LIKE_FEEDBACK(9),
    ACTION(10),
    MESSAGE(11),
    SPONSORED(12),
    BUZZ_IMAGE(13),
    BUZZ_VIDEO(14),
    BUZZ_CAROUSEL(15),
    BUZZ_NEWS(16),
    BUZZ_RETWEET(17),
    WEB_CARD(18),
    JRN_PHOTO(19);

    private int code;

    CardType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
