// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.graphics;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * Button backgrounds made from an outlined shape: drawn as it is, and darkened while pressed.
 */
public final class ButtonBackgrounds {
    /** Gives the button's shape for its size. */
    public interface Shaper {
        Shape shape(int width, int height);
    }

    private ButtonBackgrounds() {
    }

    public static Drawable create(Context context, OutlinedShapeDrawable shape) {
        return new Pressable(shape);
    }

    /** As create, with the shape that shaper gives in place of the rounded rectangle. */
    public static Drawable createShaped(Context context, OutlinedShapeDrawable shape, Shaper shaper) {
        shape.shaper = shaper;
        return create(context, shape);
    }

    private static final class Pressable extends InsetDrawable {
        private final Drawable shape;

        Pressable(Drawable shape) {
            super(shape, 0);
            this.shape = shape;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            boolean pressed = false;
            for (int s : state) {
                pressed |= s == android.R.attr.state_pressed;
            }
            shape.setColorFilter(pressed ? new PorterDuffColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP) : null);
            return true;
        }
    }
}
