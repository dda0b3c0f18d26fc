/*
 * Supplies the simple item's button fill, a vertical gradient from style.accentTop to
 * style.accentBottom.
 */
package com.appbrain.core;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class SimpleItemShaderFactory extends ShapeDrawable.ShaderFactory {
    final SimpleItemFactory owner;

    private final int gradientHeight;
    private final ItemStyle style;

    SimpleItemShaderFactory(
            SimpleItemFactory simpleItemFactory,
             int gradientHeight, ItemStyle style) {
        owner = simpleItemFactory;
        this.gradientHeight = gradientHeight;
        this.style = style;
    }

    @Override
    public final Shader resize(int width, int height) {
        // The shape's own size is ignored. The gradient covers gradientHeight pixels from the top,
        // and CLAMP holds the end colors beyond that.
        return new LinearGradient(0, 0, 0, gradientHeight,
                new int[] {style.accentTop, style.accentBottom},
                null,
                Shader.TileMode.CLAMP);
    }
}
