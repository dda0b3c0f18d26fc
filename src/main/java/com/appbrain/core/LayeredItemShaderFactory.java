/*
 * Supplies the layered item's button fill, a vertical gradient from style.accentTop to
 * style.accentBottom.
 */
package com.appbrain.core;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class LayeredItemShaderFactory extends ShapeDrawable.ShaderFactory {
    final LayeredItemFactory owner;

    private final int gradientHeight;
    private final ItemStyle style;

    LayeredItemShaderFactory(LayeredItemFactory layeredItemFactory,
            int gradientHeight, ItemStyle style) {
        owner = layeredItemFactory;
        this.gradientHeight = gradientHeight;
        this.style = style;
    }

    @Override
    public final Shader resize(int width, int height) {
        // Ignores the shape's width and height. The gradient always spans 0 to gradientHeight, and
        // CLAMP extends the end colors past it, so buttons of the same item height are shaded
        // alike.
        return new LinearGradient(0, 0, 0, gradientHeight,
                new int[] {style.accentTop, style.accentBottom},
                null,
                Shader.TileMode.CLAMP);
    }
}
