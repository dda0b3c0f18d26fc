// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

import android.graphics.Path;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

import com.appbrain.graphics.ButtonBackgrounds;
import com.appbrain.graphics.OutlinedShapeDrawable;

/**
 * Shapes the layered item's button as an arrow pointing right, like the item's chevrons, kept half
 * an outline width inside its bounds so that the outline is drawn whole.
 */
final class LayeredItemShaper implements ButtonBackgrounds.Shaper {
    final LayeredItemFactory owner;

    private final float density;
    private final OutlinedShapeDrawable drawable;

    LayeredItemShaper(LayeredItemFactory layeredItemFactory, float density,
            OutlinedShapeDrawable drawable) {
        owner = layeredItemFactory;
        this.density = density;
        this.drawable = drawable;
    }

    @Override
    public Shape shape(int width, int height) {
        float in = drawable.getOutlinePaint().getStrokeWidth() / 2;
        float tip = Math.min(8 * density, width / 2f);
        Path path = new Path();
        path.moveTo(in, in);
        path.lineTo(width - tip, in);
        path.lineTo(width - in, height / 2f);
        path.lineTo(width - tip, height - in);
        path.lineTo(in, height - in);
        path.close();
        return new PathShape(path, width, height);
    }
}
