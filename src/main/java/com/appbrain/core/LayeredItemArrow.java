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
 * shifted by the bounds width is kept in shiftedChevron.
 */
final class LayeredItemArrow extends Drawable {
    Path chevron = new Path();
    Path shiftedChevron = new Path();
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
        chevron.moveTo(startX - 100, -100 + arrowHeight);
        chevron.lineTo(startX, arrowHeight);
        chevron.lineTo(startX - 100, 100 + arrowHeight);
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawPath(chevron, arrowPaint);
        canvas.drawPath(shiftedChevron, arrowPaint);
    }

    @Override
    public final void setAlpha(int alpha) { }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int offset = bounds.right - bounds.left;
        // offset with a destination writes into shiftedChevron and leaves chevron in place, so
        // repeated bounds changes do not add up.
        chevron.offset(offset, 0, shiftedChevron);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) { }
}
