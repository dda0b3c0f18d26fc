/*
 * Paints a gradient item background and, on top of it, a filled shape in style.decorationColor.
 * The shape's path is rebuilt on every setBounds call, so draw needs setBounds to have run first.
 */
package com.appbrain.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.appbrain.graphics.GradientBackgroundDrawable;

final class SimpleItemBackground extends GradientBackgroundDrawable {
    final SimpleItemFactory owner;
    Paint decorationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path decorationPath;

    private final float density;

    SimpleItemBackground(SimpleItemFactory simpleItemFactory,
            int colorTop, int colorBottom, ItemStyle style, float density) {
        super(colorTop, colorBottom);
        this.owner = simpleItemFactory;
        this.density = density;
        decorationPaint.setColor(style.decorationColor);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawPath(decorationPath, decorationPaint);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        decorationPath = new Path();
        decorationPath.moveTo(left, bottom);
        // The arc's oval extends 30 dp past both sides and runs from 50 dp above the top to two
        // thirds of the height. Starting at 180 and sweeping -180 traces its lower half from left
        // to right, so the fill covers the area between that curve and the bottom edge.
        decorationPath.arcTo(new RectF(
                left - 30 * density,
                top - 50 * density,
                right + 30 * density,
                top + (bottom - top) * 2 / 3), 180, -180);
        decorationPath.lineTo(right, bottom);
        decorationPath.lineTo(left, bottom);
    }
}
