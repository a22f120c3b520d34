package com.talbemex.draw2mymail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part under Robolectric: starts the launcher activity as a phone's launcher does
 * and runs each activity of the app that the current one starts, as Android would.
 */
public class AppRunner {
	private ActivityController<? extends Activity> current;

	public Activity start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		current = launch(launch);
		return follow();
	}

	/** Runs the activities started so far, one after another, and returns the one on top. */
	public Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				continue;
			}
			ActivityController<? extends Activity> previous = current;
			previous.pause().stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
			}
			current = launch(next);
			idle();
		}
		if (current.get().isFinishing()) {
			current.pause().stop().destroy();
		}
		return current.get();
	}

	public Activity top() {
		return current.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> launch(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
