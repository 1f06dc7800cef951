/*
 * All getters defer to getColorHex. The position-taking ones are stateless, while nextColor and
 * its aliases advance a shared counter that init resets.
 */
package com.pelneto.data;

/**
 * The palette of placeholder colours (hex strings for Color.parseColor) behind tiles, letter
 * avatars and images that have not loaded. A position picks its colour by wrapping round the
 * palette; the running index gives each new caller the next colour.
 */
public class ColorPalette
{
    private static final String[] COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#FF9800", "#FF5722", "#795548", "#607D8B"
    };

    private static int next = 0;

    public static String getColorHex(int position)
    {
        // The remainder keeps negatives in range: -1 gives index 1, and 16 gives 1 among the 15
        // colours.
        return COLORS[Math.abs(position % COLORS.length)];
    }

    public static String getColor(int position)
    {
        return getColorHex(position);
    }

    public static String colorHexForPosition(int position)
    {
        return getColorHex(position);
    }

    public static String colorAt(int position)
    {
        return getColorHex(position);
    }

    /** The next colour of the cycle. */
    public static synchronized String nextColor()
    {
        // Synchronized so two callers never get the same step; after overflow the counter turns
        // negative, which getColorHex still maps into range.
        return getColorHex(next++);
    }

    public static String getColor()
    {
        return nextColor();
    }

    public static String getColorCode()
    {
        return nextColor();
    }

    /** Starts the cycle again from the first colour. */
    public static synchronized void init()
    {
        next = 0;
    }
}
