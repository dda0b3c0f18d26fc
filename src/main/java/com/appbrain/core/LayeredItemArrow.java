package com.appbrain.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a two-stroke chevron whose tip is at (startX, arrowHeight). On each bounds change a copy
 * shifted by the bounds width is kept in maLines2.
 */
final class LayeredItemArrow extends Drawable {
    Path maLines = new Path();
    Path maLines2 = new Path();
    Paint arrowPaint = new Paint();

    final LayeredItemFactory owner;

    LayeredItemArrow(LayeredItemFactory layeredItemFactory, ItemStyle style,
            int arrowLineWidth, int startX, int arrowHeight) {
        owner = layeredItemFactory;
        arrowPaint.setColor(style.accentTop);
        arrowPaint.setStrokeWidth(arrowLineWidth);
        arrowPaint.setStrokeJoin(Paint.Join.MITER);
        arrowPaint.setStyle(Paint.Style.STROKE);
        // The legs run 100 px left and 100 px up or down from the tip. With startX 20 and
        // arrowHeight 60, the tip is (20, 60) and the legs end at (-80, -40) and (-80, 160).
        maLines.moveTo(startX - 100, -100 + arrowHeight);
        maLines.lineTo(startX, arrowHeight);
        maLines.lineTo(startX - 100, 100 + arrowHeight);
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawPath(maLines, arrowPaint);
        canvas.drawPath(maLines2, arrowPaint);
    }

    @Override
    public final void setAlpha(int alpha) { }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int offset = bounds.right - bounds.left;
        // offset with a destination writes into maLines2 and leaves maLines in place, so repeated
        // bounds changes do not add up.
        maLines.offset(offset, 0, maLines2);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) { }
}
