/*
 * Stands in for the system's activity handling in Robolectric tests. start resolves the app's
 * launch intent and brings up that activity. follow then plays through every intent the app has
 * started and every activity that has finished, keeping a stack of the activities that are
 * covered. The static helpers click, draw, wait and pick out requests for results, and they run
 * the main looper so that posted work completes before the next check.
 */
package com.talbemex.draw2mymail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talbemex.scratchpad.ScratchPad;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Does the host's part under Robolectric: starts the launcher activity as a phone's launcher does
 * and runs each activity of the app that the current one starts, as Android would.
 */
public class AppRunner {
	/**
	 * The controller of the activity on top, the one whose started intents are followed next.
	 */
	private ActivityController<? extends Activity> current;
	/**
	 * Activities that are paused and stopped but not finishing, newest first; one is resumed when
	 * the activity above it finishes.
	 */
	private final ArrayDeque<ActivityController<? extends Activity>> below = new ArrayDeque<>();

	public Activity start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Clearing the stack means a second start in the same test never returns to activities
		// from the first run.
		below.clear();
		current = launch(launch);
		return follow();
	}

	/**
	 * Runs the activities started so far, one after another; when the one on top finishes, the one
	 * below it comes back. Returns the one on top.
	 */
	public Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		idle();
		Intent next;
		// The loop goes on while an intent is still waiting, or while the top activity is
		// finishing and there is one below it to go back to.
		while ((next = shadowOf(app).getNextStartedActivity()) != null || (current.get().isFinishing() && !below.isEmpty())) {
			ActivityController<? extends Activity> previous = current;
			if (next == null) {
				// With no new intent, the finishing top activity is torn down and the one below is
				// restarted, as when going back.
				previous.pause().stop().destroy();
				current = below.pop();
				current.restart().resume();
			} else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				previous.pause().stop();
				// An activity that finished while starting the next one is destroyed instead of
				// being kept below.
				if (previous.get().isFinishing()) {
					previous.destroy();
				} else {
					below.push(previous);
				}
				current = launch(next);
			}
			// Running the looper lets the new activity's posted work happen before the next intent
			// is read.
			idle();
		}
		// A finishing activity with nothing below it is destroyed but still returned, so the
		// caller can check isFinishing.
		if (current.get().isFinishing()) {
			current.pause().stop().destroy();
		}
		return current.get();
	}

	public static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the first start: Mail Settings with the provider Others and these values, then OK. */
	public DrawPadActivity configure(String host, String port, String email, String password) {
		Activity settings = start();
		((Spinner) settings.findViewById(R.id.spnrSmtpServer)).setSelection(2);
		idle();
		((EditText) settings.findViewById(R.id.txtHostName)).setText(host);
		((EditText) settings.findViewById(R.id.txtPortNum)).setText(port);
		((EditText) settings.findViewById(R.id.txtSelfEmail)).setText(email);
		((EditText) settings.findViewById(R.id.txtSelfPwd)).setText(password);
		click(settings, "OK");
		return (DrawPadActivity) follow();
	}

	public static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Uses the first view found with the text; if none is found, get(0) throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
		idle();
	}

	public static ScratchPad pad(Activity drawPad) {
		// Expects the pad to be the first child of padHolder.
		return (ScratchPad) ((LinearLayout) drawPad.findViewById(R.id.padHolder)).getChildAt(0);
	}

	/** A finger stroke on the pad from (x1, y1) to (x2, y2). */
	public static void stroke(Activity drawPad, float x1, float y1, float x2, float y2) {
		ScratchPad pad = pad(drawPad);
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// The move goes through the midpoint, so the stroke has a point in the middle. For
		// example, 20,20 to 120,120 moves through 70,70.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Uses wall-clock time and sleeps between checks, so that background work such as sending
		// can get ahead.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			idle();
		}
	}

	/** The next request that the activity started for a result with this code, or null. */
	public static IntentForResult request(Activity activity, int requestCode) {
		IntentForResult next;
		// The loop body is empty. The condition itself takes each queued request and drops those
		// with another code, and it gives null once the queue is empty.
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null && next.requestCode != requestCode) {
		}
		return next;
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> launch(Intent intent) {
		try {
			// The intent must name a component; both callers pass the launch intent or an intent
			// for this package.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
