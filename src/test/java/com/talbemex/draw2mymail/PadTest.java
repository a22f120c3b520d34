/*
 * Tests the pad and its helper screens on a pad already configured through the first-start
 * settings; no test here sends mail. The result of drawing is checked by rendering a view into a
 * new bitmap and reading single pixels. Strokes run across the middle, so pixels at y 100 and y
 * 104 tell a thin line from a thick one.
 */
package com.talbemex.draw2mymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.talbemex.scratchpad.Paper;
import com.talbemex.scratchpad.ScratchPad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadTest {
	private final AppRunner runner = new AppRunner();
	private DrawPadActivity pad;

	@Before
	public void openPad() {
		// The port given here is never contacted, because no test presses Mail.
		pad = runner.configure("127.0.0.1", "2525", "me@example.com", "secret");
	}

	private static int pixel(View view, int x, int y) {
		// Uses the laid-out size, or the measured size if the view has not been laid out yet; x
		// and y must fall inside it.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth(),
				view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static void pressRight(SeekBar bar, int times) {
		for (int i = 0; i < times; i++) {
			// Each key press moves the bar one step. Nine steps take the pencil from 2 to 11, and
			// two take the eraser from 5 to 7, as asserted below.
			bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppRunner.idle();
	}

	@Test
	public void fingerDrawsInThePencilColourAndThickness() {
		AppRunner.stroke(pad, 20, 100, 200, 100);
		ScratchPad sp = AppRunner.pad(pad);
		assertTrue(sp.getIsSomeThingDrawn());
		assertEquals(Color.BLACK, pixel(sp, 100, 100));
		// The default pencil is 2 px wide, so it does not reach 4 px below the line.
		assertEquals(Color.WHITE, pixel(sp, 100, 104));
	}

	@Test
	public void eraserToggledDrawsWhiteAtItsThicknessPlusFive() {
		ImageButton eraser = pad.findViewById(R.id.btnEraser);
		eraser.performClick();
		// The eraser button's drawable shows whether the eraser is on.
		assertEquals(R.drawable.eraser_on, shadowOf(eraser.getDrawable()).getCreatedFromResId());
		AppRunner.stroke(pad, 20, 100, 200, 100);
		eraser.performClick();
		assertEquals(R.drawable.eraser_off, shadowOf(eraser.getDrawable()).getCreatedFromResId());
		// These two pencil lines cross at 110,100. Each rises or falls 80 px over 180 px of width,
		// so both are at y 100 when x is 110.
		AppRunner.stroke(pad, 20, 60, 200, 140);
		AppRunner.stroke(pad, 20, 140, 200, 60);
		eraser.performClick();
		// With the default eraser, 5 + 5 gives a stroke 10 wide. It covers y 95 to 105 and wipes
		// the crossing and the pixel at y 104.
		AppRunner.stroke(pad, 20, 100, 200, 100);
		ScratchPad sp = AppRunner.pad(pad);
		assertEquals(Color.WHITE, pixel(sp, 110, 100));
		assertEquals(Color.WHITE, pixel(sp, 110, 104));
	}

	@Test
	public void thicknessChosenOnItsScreenIsStoredAndUsedByThePad() {
		pad.findViewById(R.id.btnPencilEraserConfig).performClick();
		Activity config = runner.follow();
		assertTrue(config instanceof PencilEraserConfigActivity);
		Paper preview = (Paper) ((LinearLayout) config.findViewById(R.id.pencilPadHolder)).getChildAt(0);
		// Row 29 lies outside the 2 px sample line but inside the 11 px one.
		assertEquals(Color.WHITE, pixel(preview, 100, 29));
		pressRight(config.findViewById(R.id.sbPencilThickness), 9);
		assertEquals(Color.BLACK, pixel(preview, 100, 29));
		pressRight(config.findViewById(R.id.sbEraserThickness), 2);
		config.onBackPressed();
		// Back returns to the same pad instance, not a new one.
		assertTrue(runner.follow() == pad);
		assertEquals(11, Utility.getPencilStrokeTickness(pad.getSharedPreferences(Utility.Draw2MyMail_PREF, 0)));
		assertEquals(7, Utility.getEraserStrokeTickness(pad.getSharedPreferences(Utility.Draw2MyMail_PREF, 0)));
		AppRunner.stroke(pad, 20, 100, 200, 100);
		// An 11 px line centred on y 100 reaches 5.5 px to each side, so y 104 is now black.
		assertEquals(Color.BLACK, pixel(AppRunner.pad(pad), 100, 104));
	}

	@Test
	public void clearAsksAndYesEmptiesThePad() {
		AppRunner.stroke(pad, 20, 100, 200, 100);
		pad.findViewById(R.id.btnClear).performClick();
		AppRunner.idle();
		assertEquals("Clear Pad?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Answering yes empties the bitmap and clears the drawn flag.
		assertFalse(AppRunner.pad(pad).getIsSomeThingDrawn());
		assertEquals(Color.WHITE, pixel(AppRunner.pad(pad), 100, 100));
	}

	@Test
	public void settingsMenuKeepsTheDrawingAndHelpShowsItsDialog() {
		new File("/sdcard").mkdirs();
		shadowOf(pad).clickMenuItem(R.id.menu_help);
		AppRunner.idle();
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AppRunner.stroke(pad, 20, 100, 200, 100);
		shadowOf(pad).clickMenuItem(R.id.menu_settings);
		Activity settings = runner.follow();
		assertTrue(settings instanceof SettingsDialogActivity);
		AppRunner.click(settings, "Cancel");
		DrawPadActivity back = (DrawPadActivity) runner.follow();
		assertTrue(AppRunner.pad(back).getIsSomeThingDrawn());
		// Opening settings and cancelling keeps the drawing as it was.
		assertEquals(Color.BLACK, pixel(AppRunner.pad(back), 100, 100));
	}

	@Test
	public void backAsksToSaveADrawingOrToExit() {
		AppRunner.stroke(pad, 20, 100, 200, 100);
		pad.onBackPressed();
		AppRunner.idle();
		assertEquals("Do you want to save the drawing?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(pad.isFinishing());
		// Answering no finishes the pad without saving, so the Notes folder is never made.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "Notes").exists());

		DrawPadActivity empty = (DrawPadActivity) runner.start();
		empty.onBackPressed();
		AppRunner.idle();
		// A pad with nothing drawn asks to exit instead of asking to save.
		assertEquals("Do you want to exit from the app ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(empty.isFinishing());
	}

	@Test
	public void adsRunAgainstTheStandInThatServesNone() {
		AdSinglton ads = AdSinglton.getInstance(RuntimeEnvironment.getApplication());
		// No interstitial is loaded, and back still shows its dialog.
		assertFalse(ads.interstitial.isLoaded());
		pad.onBackPressed();
		AppRunner.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
