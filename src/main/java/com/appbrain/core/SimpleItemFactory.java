/*
 * A vertical LinearLayout holds the text on top and the button below, both centered.
 * SimpleItemBackground paints behind them, and SimpleItemShaderFactory fills the outlined button
 * shape over the height passed in. Only the button receives the click listener.
 */
package com.appbrain.core;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.appbrain.graphics.ButtonBackgrounds;
import com.appbrain.graphics.OutlinedShapeDrawable;

// Builds a compact item: one line of text above an upper-case action button,
// on a gradient background with an arc.
public final class SimpleItemFactory implements ItemFactory {
    @Override
    public final View createView(Context context, String text, String actionText,
            ItemStyle style, int height, View.OnClickListener clickListener) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        cmn.Text3dView text3d = new cmn.Text3dView(context);
        text3d.setMaxLines(1);
        text3d.setText(text);
        text3d.setTextSize(13);
        text3d.setPadding((int) (2 * density), (int) (2 * density),
                (int) (2 * density), 0);
        text3d.setTextColor(style.textColor);

        // Without a second background color, use the first one darkened to 95%.
        int color2 = style.backgroundBottom;
        if (color2 == style.backgroundTop) {
            color2 = style.backgroundTop & 0xff000000;
            // Each color channel is scaled and truncated on its own, and alpha is kept. For
            // example, 0xFF804020 becomes red 121 (0x79), green 60 (0x3C) and blue 30 (0x1E),
            // giving 0xFF793C1E.
            color2 |= (int) (0.95 * (style.backgroundTop & 0xff0000)) & 0xff0000;
            color2 |= (int) (0.95 * (style.backgroundTop & 0xff00)) & 0xff00;
            color2 |= (int) (0.95 * (style.backgroundTop & 0xff)) & 0xff;
        }
        Drawable background = new SimpleItemBackground(this,
                style.backgroundTop, color2, style, density);

        layout.setBackgroundDrawable(background);
        LinearLayout.LayoutParams text3dLayoutParams =
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (20 * density));
        text3dLayoutParams.gravity = Gravity.CENTER;

        layout.addView(text3d, text3dLayoutParams);

        cmn.ButtonView button = new cmn.ButtonView(context);
        OutlinedShapeDrawable buttonBackground =
            OutlinedShapeDrawable.create(context, 0.5f, style.buttonOutline);
        // The outline is 1 dp wide, thinner than the layered item's 1.4 dp.
        buttonBackground.getOutlinePaint().setStrokeWidth(1.0f * density);
        buttonBackground.setShaderFactory(
                new SimpleItemShaderFactory(this,
                        height,
                        style));
        button.setTextColor(style.buttonTextColor);
        // toUpperCase follows the default locale.
        button.setText(actionText.toUpperCase());
        button.setTextSize(12);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // This inset of 2 is in raw pixels, not scaled by density, unlike the paddings.
        button.setBackgroundDrawable(
                new InsetDrawable(
                        ButtonBackgrounds.create(
                                context,
                                buttonBackground),
                        2));
        button.setPadding(
                (int) (4 * density),
                (int) (4 * density),
                (int) (4 * density),
                (int) (4 * density));

        LayoutParams buttonLayoutParams =
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftMargin = (int) (2 * density);
        buttonLayoutParams.rightMargin = (int) (2 * density);
        // With no top margin, the button sits directly under the text row.
        buttonLayoutParams.topMargin = 0;
        buttonLayoutParams.bottomMargin = (int) (2 * density);
        buttonLayoutParams.gravity = Gravity.CENTER;

        button.setOnClickListener(clickListener);
        layout.addView(button, buttonLayoutParams);
        return layout;
    }
}
