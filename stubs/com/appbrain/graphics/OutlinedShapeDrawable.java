// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

/**
 * A shape filled by its paint (or the shader its ShaderFactory makes) and then outlined. The shape
 * is a rectangle whose corner radius is roundness times its height, unless a shaper gives it.
 */
public class OutlinedShapeDrawable extends ShapeDrawable {
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float roundness;
    ButtonBackgrounds.Shaper shaper;

    private OutlinedShapeDrawable(float roundness) {
        this.roundness = roundness;
    }

    public static OutlinedShapeDrawable create(Context context, float roundness, int outlineColor) {
        OutlinedShapeDrawable drawable = new OutlinedShapeDrawable(roundness);
        drawable.getPaint().setAntiAlias(true);
        drawable.outlinePaint.setStyle(Paint.Style.STROKE);
        drawable.outlinePaint.setColor(outlineColor);
        drawable.outlinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    public Paint getOutlinePaint() {
        return outlinePaint;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Shape shape;
        if (shaper != null) {
            shape = shaper.shape(bounds.width(), bounds.height());
        } else {
            float[] radii = new float[8];
            Arrays.fill(radii, roundness * bounds.height());
            shape = new RoundRectShape(radii, null, null);
        }
        setShape(shape);
        super.onBoundsChange(bounds);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
        shape.draw(canvas, outlinePaint);
    }
}
