/*
 * Launches the app with nothing configured and follows wherever it goes. It checks that the top
 * activity is the Mail Settings screen and that a dialog titled Help is already showing over it.
 */
package com.talbemex.draw2mymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest {

	@Test
	public void padOpensMailSettingsWithHelpOnFirstStart() {
		Activity top = new AppRunner().start();
		assertTrue(top instanceof SettingsDialogActivity);
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("Help", org.robolectric.Shadows.shadowOf(help).getTitle());
	}
}
