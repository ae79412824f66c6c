/*
 * Shared helpers, each of which drives one Robolectric step and then idles the main looper, so
 * callers can assert right after. climb chains them into the full start-to-stop run that most
 * tests begin with, leaving the history and Last_Climb.xml written.
 */
package com.galviza.inclineappforandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the device's part for the tests: the GPS provider, the location permission granted at
 * install, the proximity broadcasts and the passing of time.
 */
class TestSupport {

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static InclineApp startWithGps(boolean enabled) {
		return launch(enabled).get();
	}

	static ActivityController<InclineApp> launch(boolean enabled) {
		// Granted before the activity is built, so the screen finds the permission already held,
		// as after install.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		// The climb screen is shown on the device's screen, so that its chronometer and clock run;
		// windows opened later stay undrawn
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		try {
			// setup runs create, start, resume and visible, so the screen is fully shown when it
			// is returned.
			return Robolectric.buildActivity(InclineApp.class).setup();
		} finally {
			// Cleared in finally, so the property affects only this one build, even if setup
			// throws.
			System.clearProperty("robolectric.areWindowsMarkedVisible");
		}
	}

	static void proximity(Context context, String action, boolean entering) {
		// Builds the broadcast a proximity alert sends, with the entering flag under the
		// LocationManager key, then idles so the receivers run.
		context.sendBroadcast(new Intent(action).putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering));
		idle();
	}

	// A whole climb from the start circle to the top, ending with Stop and the answer to the
	// Facebook dialog
	static InclineApp climb(Duration time, int answer) {
		InclineApp app = startWithGps(true);
		proximity(app, "com.example.inclineapp.StartProximityAlert", true);
		app.button_start.performClick();
		pass(time);
		proximity(app, "com.example.inclineapp.StopProximityAlert", true);
		app.button_stop.performClick();
		// The answer to the Facebook dialog; BUTTON_POSITIVE starts FacebookLogin, which
		// FacebookLoginTest relies on.
		click(ShadowAlertDialog.getLatestAlertDialog(), answer);
		return app;
	}

	static <T extends Activity> T open(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	static void click(AlertDialog dialog, int button) {
		// Clicks the dialog's own button view, so the listener the screen set runs as it would on
		// a device.
		dialog.getButton(button).performClick();
		idle();
	}

	// Moves the clock on at once, so that the chronometer and the clock tick once, for the time passed
	static void pass(Duration duration) {
		ShadowSystemClock.advanceBy(duration);
		idle();
	}

	static void idle() {
		// With a paused looper, nothing posted to the main thread runs until this call, which runs
		// every task that is due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Lets an AsyncTask's background thread finish and its result reach the UI thread
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart, about 10 seconds in all. It then returns whether or
		// not done holds, so the caller's later assertions report the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			// A real sleep, since the AsyncTask thread runs on the real clock; idle then lets its
			// posted result run.
			Thread.sleep(50);
			idle();
		}
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String read(Context context, String name) throws Exception {
		// Reads from the app's private files directory, where the climb screen writes its XML.
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), "UTF-8");
	}
}
