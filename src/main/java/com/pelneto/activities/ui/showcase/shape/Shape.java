/*
 * Contract for the outline a showcase draws: draw at x, y with padding, report its height, and
 * adapt to a target.
 */
package com.pelneto.activities.ui.showcase.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelneto.activities.ui.showcase.target.Target;

public interface Shape {
    void draw(Canvas canvas, Paint paint, int x, int y, int padding);

    int getHeight();

    void updateTarget(Target target);
}
