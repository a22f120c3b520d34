/*
 * Renders the first screen the app shows by drawing the decor view of the activity AppRunner
 * starts into an ARGB_8888 bitmap. If the latest dialog is showing and belongs to that activity,
 * its window is drawn centred on top, and the bitmap is saved as a PNG.
 */
package com.talbemex.draw2mymail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher does, on fresh app data, and writes a picture of the
 * screen shown to target/start.png. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity shown = new AppRunner().start();
		View screen = shown.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The owner check keeps a dialog left by another activity out of the picture.
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == shown) {
			View window = dialog.getWindow().getDecorView();
			// A 1080x1920 screen with a 900x600 dialog moves the canvas by 90 and 660, which
			// centres the dialog.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + shown.getClass().getSimpleName() + "; picture in target/start.png");
	}
}
