/*
 * Three alignment choices for a snapped item: list start, list centre or list end.
 */
package com.pelneto.activities.ui.snap;

/**
 * Where AlignedSnapHelper lines a snapped item up: with the start, the centre or the end of the
 * list.
 */
public enum FlickDirection {
    START, CENTER, END
}
