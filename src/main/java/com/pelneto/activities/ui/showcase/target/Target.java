/*
 * Lets a showcase ask for a point and a bounding rectangle of whatever it highlights.
 */
package com.pelneto.activities.ui.showcase.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a showcase highlights: its centre point and its bounds on screen.
 */
public interface Target {

    Point getPoint();

    Rect getBounds();
}
