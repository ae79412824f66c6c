/*
 * Exercises the main climb screen end to end under Robolectric. It covers GPS state and
 * permission, the proximity broadcasts that enable Start and Stop, and the chronometer, which runs
 * as the clock is moved. It also covers the saved history files, the GPS-settings and timeout
 * dialogs, cleanup on close, the menu and the backup agent's registration. TestSupport helpers
 * play the device and are called in the order a real climb takes.
 */
package com.galviza.inclineappforandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.FileBackupHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InclineAppTest {

	@Test
	public void climbIsTimedAndSaved() throws Exception {
		InclineApp app = TestSupport.startWithGps(true);
		// The trailing space is part of the toast text as the screen shows it.
		assertEquals("GPS turned on ", ShadowToast.getTextOfLatestToast());
		// Start stays disabled until the start proximity broadcast reports entering the start
		// area.
		assertFalse(app.button_start.isEnabled());

		TestSupport.proximity(app, "com.example.inclineapp.StartProximityAlert", true);
		assertTrue(app.button_start.isEnabled());
		app.button_start.performClick();
		// 2710 s is 45:10, which must appear later as the saved climb time.
		TestSupport.pass(Duration.ofSeconds(2710));
		// Once started, the distance display is shown while Stop waits for the top's proximity
		// broadcast.
		assertTrue(app.findViewById(R.id.distance_textView).isShown());
		assertFalse(app.button_stop.isEnabled());

		// 0.01 degrees of latitude south of the top
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Longitude matches the top, so the distance runs along a meridian only.
		location.setLatitude(app.stop_latitude - 0.01);
		location.setLongitude(app.stop_longitude);
		shadowOf(TestSupport.locationManager()).simulateLocation(location);
		TestSupport.idle();
		// 0.01 degrees of latitude is about 1.11 km, which is about 3,646 feet. The leading spaces
		// come from the screen's formatting.
		assertEquals("  3646 Feet", ((TextView) app.findViewById(R.id.distance_textView)).getText().toString());

		TestSupport.proximity(app, "com.example.inclineapp.StopProximityAlert", true);
		assertTrue(app.button_stop.isEnabled());
		app.button_stop.performClick();
		// Runs any work the Stop click posted to the main looper before the files are read.
		TestSupport.idle();

		String history = TestSupport.read(app, "Incline_App_History.xml");
		// The message shows the whole file on failure. The element order and the zero-padded time
		// must match exactly.
		assertTrue(history, history.contains("<Climb><date>" + app.save_date + "</date><time>00:45:10</time><start_time>"
				+ app.climb_start_time + "</start_time><end_time>" + app.climb_stop_time + "</end_time></Climb>"));
		// The start and stop times differ because the clock was moved on in between.
		assertNotEquals(app.climb_start_time, app.climb_stop_time);
		// After the first climb, Last_Climb.xml holds the same text as the history; this is the
		// file FacebookLogin reads.
		assertEquals(history, TestSupport.read(app, "Last_Climb.xml"));
		// Stopping ends with the dialog that asks whether to post to Facebook.
		assertEquals("Facebook Climb Post", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void gpsOffAsksToOpenSettings() {
		InclineApp app = TestSupport.startWithGps(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS Settings", shadowOf(dialog).getTitle().toString());
		// No GPS-on toast is shown while the provider is off.
		assertNotEquals("GPS turned on ", ShadowToast.getTextOfLatestToast());

		TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(app).getNextStartedActivity();
		// Yes opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		// Back from the settings with GPS turned on
		shadowOf(TestSupport.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TestSupport.idle();
		// The return from settings comes back as RESULT_CANCELED, since the settings screen sets
		// no result. The screen then checks GPS again and finds it on this time.
		shadowOf(app).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals("GPS turned on ", ShadowToast.getTextOfLatestToast());
		TestSupport.proximity(app, "com.example.inclineapp.StartProximityAlert", true);
		assertTrue(app.button_start.isEnabled());
	}

	@Test
	public void closingBeforeStartReleasesGpsAndTimer() {
		ActivityController<InclineApp> screen = TestSupport.launch(true);
		InclineApp app = screen.get();
		// Runs the close lifecycle without Start ever being pressed.
		screen.pause().stop().destroy();
		assertFalse(shadowOf(app.locationManager).getLocationUpdateListeners().contains(app.myLocationListener));
		// The timeout timer is cancelled, so its dialog can't open on the closed screen
		assertThrows(IllegalStateException.class, () -> app.timer.schedule(new TimerTask() {
			public void run() {}
		}, 0));
	}

	@Test
	public void timeoutDialogStartArmsGpsAgain() {
		InclineApp app = TestSupport.startWithGps(true);
		// What the ten-minute timer does when Start was not pressed
		app.removeStartProximityAlert();
		app.locationManager.removeUpdates(app.myLocationListener);
		// Called directly, so the test need not wait for or run the timer.
		app.showTimerDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location Timeout", shadowOf(dialog).getTitle().toString());
		// Clears the earlier GPS-on toast, so the assertion below sees only the one that Yes
		// produces.
		ShadowToast.reset();

		TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("GPS turned on ", ShadowToast.getTextOfLatestToast());
		// Yes registers the same location listener again.
		assertTrue(shadowOf(app.locationManager).getLocationUpdateListeners().contains(app.myLocationListener));
		TestSupport.proximity(app, "com.example.inclineapp.StartProximityAlert", true);
		assertTrue(app.button_start.isEnabled());
	}

	@Test
	public void menuOpensEachScreen() {
		InclineApp app = TestSupport.startWithGps(true);
		shadowOf(app).clickMenuItem(R.id.action_setting_climb_history);
		// With no history file yet, the menu item shows a toast instead of opening the screen.
		assertEquals("History not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Paired by index with the screens below; each click must start exactly that activity.
		int[] items = {R.id.action_setting_incline_forecast, R.id.action_setting_incline_weather, R.id.facebook, R.id.action_about};
		Class<?>[] screens = {InclineForecast.class, InclineWeather.class, FacebookLogin.class, InclineAppAbout.class};
		Intent intent = null;
		for (int i = 0; i < items.length; i++) {
			shadowOf(app).clickMenuItem(items[i]);
			intent = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}

		// The last intent from the loop is the About screen's, and it is reused to open that
		// screen.
		InclineAppAbout about = TestSupport.open(InclineAppAbout.class, intent);
		// The expected text assumes the manifest's versionName is 1.0.
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_textView)).getText().toString());
	}

	@Test
	public void manifestNamesTheBackupAgent() {
		assertEquals(TheBackupAgent.class.getName(), RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName);
		TheBackupAgent agent = Robolectric.buildBackupAgent(TheBackupAgent.class).create().get();
		// Reflection reaches into the dispatcher's private helper map. The key is the name under
		// which the agent registered the history file.
		Map<?, ?> helpers = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(agent, "getDispatcher"), "mHelpers");
		assertTrue(helpers.get("Incline_history") instanceof FileBackupHelper);
	}
}
