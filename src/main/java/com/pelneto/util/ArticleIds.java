/*
 * Draws a random UUID and removes its four hyphens; no server or stored state is involved.
 */
package com.pelneto.util;

import java.util.UUID;

/**
 * Ids for what the user writes (drafts, comments) before the server has seen it.
 */
public class ArticleIds {

    /** A new random id: 32 hex digits. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
