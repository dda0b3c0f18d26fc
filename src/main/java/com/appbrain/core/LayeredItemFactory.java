/*
 * Builds a horizontal item row with a serif text of up to two lines on the left and a bold action
 * button on the right. Behind the row, a LayerDrawable stacks a top-to-bottom gradient and a
 * chevron drawn by LayeredItemArrow. The button's outlined background takes its fill from
 * LayeredItemShaderFactory and its outline shape from LayeredItemShaper, combined by
 * ButtonBackgrounds.createShaped. Only the button receives the caller's click listener.
 */
package com.appbrain.core;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.appbrain.graphics.ButtonBackgrounds;
import com.appbrain.graphics.OutlinedShapeDrawable;

public final class LayeredItemFactory implements ItemFactory {
    @Override
    public final View createView(Context context, String text, String actionText,
            ItemStyle style, int height, View.OnClickListener clickListener) {
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        // Sizes are in dp and are converted to pixels by the display density, truncated. At
        // density 1.5, margin is 15, arrowWidth 45 and arrowLineWidth 24.
        int margin = (int) (10 * density);
        int arrowWidth = (int) (30 * density);
        int arrowLineWidth = (int) (16 * density);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        cmn.Text3dView text3d = new cmn.Text3dView(context);
        text3d.setMaxLines(2);
        text3d.setText(text);
        text3d.setTextSize(13);
        text3d.setPadding((int) (12 * density), (int) (6 * density),
        (int) (6 * density), (int) (6 * density));
        text3d.setTextColor(style.textColor);
        text3d.setTypeface(Typeface.SERIF);
        // The arrow receives margin as its tip x and arrowWidth as its tip y. It also draws a copy
        // shifted right by the bounds width.
        Drawable arrow = new LayeredItemArrow(this, style,
                arrowLineWidth, margin, arrowWidth);

        GradientDrawable gradientBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {style.backgroundTop, style.backgroundBottom});

        // Layer order matters: the gradient is drawn first, and the arrow on top of it.
        Drawable[] layers = new Drawable[2];
        layers[0] = gradientBackground;
        layers[1] = arrow;

        LayerDrawable backgroundLayers = new LayerDrawable(layers);
        layout.setBackgroundDrawable(backgroundLayers);
        // A width of 0 with a weight lets LinearLayout split the row by weight rather than by text
        // length.
        LinearLayout.LayoutParams text3dLayoutParams =
            new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        text3dLayoutParams.gravity = Gravity.CENTER;
        text3dLayoutParams.weight = 2;
        // Keeps the text to the right of the arrow tip at x = margin. At density 1.5 this is 15 +
        // 6 = 21 pixels.
        text3dLayoutParams.leftMargin = (int) (margin + 4 * density);

        layout.addView(text3d, text3dLayoutParams);

        cmn.ButtonView button = new cmn.ButtonView(context);
        button.setMaxLines(2);
        OutlinedShapeDrawable buttonBackground = OutlinedShapeDrawable.create(context,
                0.5f, style.buttonOutline);
        buttonBackground.getOutlinePaint().setStrokeWidth(1.4f * density);
        // The gradient is sized by the item height passed to createView, not by the button's own
        // height.
        buttonBackground.setShaderFactory(
                new LayeredItemShaderFactory(this, height, style));

        LayeredItemShaper shaper = new LayeredItemShaper(this, density,
                buttonBackground);
        button.setTextColor(style.buttonTextColor);
        button.setText(actionText);
        button.setTextSize(13);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        Drawable bg = ButtonBackgrounds.createShaped(context, buttonBackground, shaper);
        // The 6 dp inset places the shaped background inside the button's bounds.
        button.setBackgroundDrawable(new InsetDrawable(bg, (int) (6 * density)));

        button.setPadding(
                (int) (12 * density),
                (int) (12 * density),
                (int) (12 * density),
                (int) (12 * density));

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams buttonLayoutParams =
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER;
        buttonLayout.addView(button, buttonLayoutParams);

        LayoutParams buttonLayoutLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutLayoutParams.weight = 1;
        buttonLayoutLayoutParams.leftMargin = (int) (2 * density);
        // The right margin also keeps arrowWidth free at the right edge. At density 1.5 this is 3
        // + 45 = 48 pixels.
        buttonLayoutLayoutParams.rightMargin =
            (int) (2 * density) + arrowWidth;
        buttonLayoutLayoutParams.topMargin = (int) (2 * density);
        buttonLayoutLayoutParams.bottomMargin = (int) (2 * density);
        buttonLayoutLayoutParams.gravity = Gravity.CENTER;

        button.setOnClickListener(clickListener);

        layout.addView(buttonLayout, buttonLayoutLayoutParams);
        // With weights 2 and 1 over a sum of 3, the text gets two thirds of the width and the
        // button column one third.
        layout.setWeightSum(3);
        return layout;
    }
}
