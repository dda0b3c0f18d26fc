/*
 * Renders the item view from each of two factories into a 480 by 100 bitmap. For each one it
 * checks the title text and color, the button text and click, the color at the top of the
 * background, and a pixel inside the button. offset supplies the button's pixel position within
 * the item so that pixel can be sampled.
 */
package com.appbrain.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dorvaro.talkingmarkhorsefree.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemViewsTest {
	@Test
	public void factoriesBuildTextButtonAndBackgroundsFromTheStyle() {
		Context context = RuntimeEnvironment.getApplication();
		float density = context.getResources().getDisplayMetrics().density;
		ItemStyle style = new ItemStyle();
		style.textColor = Color.YELLOW;
		ItemFactory[] factories = {new SimpleItemFactory(), new LayeredItemFactory()};
		// The first factory shows the button text in capitals; the second keeps it as given.
		String[] buttonTexts = {"GET IT", "Get it"};
		for (int f = 0; f < factories.length; f++) {
			// A one-element array lets the lambda count clicks.
			int[] clicks = {0};
			View item = factories[f].createView(context, "Free apps", "Get it", style, 100, v -> clicks[0]++);
			item.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
			item.layout(0, 0, 480, 100);
			Bitmap picture = Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(picture));

			cmn.Text3dView text = Host.find(item, cmn.Text3dView.class);
			assertEquals("Free apps", text.getText().toString());
			assertEquals(Color.YELLOW, text.getCurrentTextColor());
			cmn.ButtonView button = Host.find(item, cmn.ButtonView.class);
			assertEquals(buttonTexts[f], button.getText().toString());
			button.performClick();
			assertEquals(1, clicks[0]);

			// The background starts at backgroundTop; the button is filled with the accent gradient.
			int top = picture.getPixel(1, 1);
			// Only red and blue are compared, each allowed to differ from backgroundTop by less
			// than 8.
			assertTrue(Integer.toHexString(top), Math.abs(Color.red(top) - Color.red(style.backgroundTop)) < 8
					&& Math.abs(Color.blue(top) - Color.blue(style.backgroundTop)) < 8);
			int[] at = offset(button);
			// Samples 3 dp in from the button's left edge for the first factory and 9 dp for the
			// second; at density 2 that is 6 and 18 pixels.
			int inside = (int) ((f == 0 ? 3 : 9) * density);
			int fill = picture.getPixel(at[0] + inside, at[1] + button.getHeight() / 2);
			assertTrue(Integer.toHexString(fill), Color.red(fill) > 0xe0 && Color.blue(fill) < 0x40);
		}
	}

	/** The view's position in the item. */
	private static int[] offset(View view) {
		int[] at = {0, 0};
		// Stops at the view without a View parent, the item itself, whose own offset is 0 after
		// layout(0, 0, ...).
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			at[0] += v.getLeft();
			at[1] += v.getTop();
		}
		return at;
	}
}
