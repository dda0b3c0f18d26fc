/*
 * Builds Main through Host, lets 500 ms of queued work run, then walks the decor view of the main
 * window and of each dialog still showing. For every visible view it prints one line, and it
 * renders the main window into an ARGB_8888 bitmap that it writes out as a PNG. NATIVE graphics
 * mode is what makes draw() put real pixels into that bitmap. The test asserts nothing; its output
 * is meant to be read by a person.
 */
package com.dorvaro.talkingmarkhorsefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: Main through create, start and resume with
 * the stand-ins from stubs/. Prints what the screen shows and saves a picture of the main window
 * to target/main-window.png. Run it with: mvn -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
	@Test
	public void start() throws Exception {
		Host.prepare();
		ActivityController<Main> controller = Host.launch();
		// The wait lets the window lay out, so the width and height used below are not zero;
		// Bitmap.createBitmap throws on a zero size.
		Host.run(500);
		View root = controller.get().getWindow().getDecorView();
		System.out.println("Main window:");
		print(root, "  ");
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative, so it resolves against the working directory; the target directory
		// must already exist, or FileOutputStream throws.
		File file = new File("target/main-window.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect here.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the main window: " + file.getPath());
		// getShownDialogs also lists dialogs that have since been dismissed, which is why each one
		// is checked with isShowing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog over it:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
		}
		controller.pause().stop().destroy();
	}

	private static void print(View view, String indent) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Only ids above zero are resource ids, since a view without an id has View.NO_ID (-1); a
		// line then reads, for example, "FrameLayout #content 480x800".
		if (view.getId() > 0) {
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		line.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof VideoView) {
			line.append(" video ").append(shadowOf((VideoView) view).getVideoURIString());
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			line.append(" image ").append(name(view, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
		}
		if (view.getBackground() != null) {
			line.append(" background ").append(name(view, shadowOf(view.getBackground()).getCreatedFromResId()));
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Each level of depth adds two spaces of indent.
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String name(View view, int resId) {
		// A drawable that was not loaded from a resource, for example one built in code, reports
		// no positive id and prints as (drawn).
		return resId > 0 ? view.getResources().getResourceEntryName(resId) : "(drawn)";
	}
}
