/*
 * Order is the stored code, NONE 0 to GROUP 4, so new values belong at the end.
 */
package com.pelneto.data;

/**
 * What a feed source is, kept by its position (0..31) in the 5-bit type field of FeedSource's
 * flags (see util.EnumLookup): nothing set, a topic, a source, a category or a group.
 */
public enum Category {
    NONE,
    TOPIC,
    SOURCE,
    CATEGORY,
    GROUP
}
