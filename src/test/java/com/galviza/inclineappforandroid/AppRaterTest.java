package com.galviza.inclineappforandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate prompt, as the history screen launches it. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	// Opens the history the given number of times, the first time the given days ago
	static InclineHistory openHistory(InclineApp app, int times, int days) {
		InclineHistory history = InclineHistoryTest.openFromMenu(app);
		SharedPreferences prefs = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - days * 86_400_000L).apply();
		for (int i = 1; i < times; i++) {
			history = InclineHistoryTest.openFromMenu(app);
		}
		return history;
	}

	@Test
	public void rateDialogOpensTheStorePage() throws Exception {
		InclineApp app = TestSupport.climb(Duration.ofMinutes(50), DialogInterface.BUTTON_NEGATIVE);
		openHistory(app, 4, 3);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		InclineHistory history = InclineHistoryTest.openFromMenu(app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Incline App", shadowOf(dialog).getTitle().toString());
		TestSupport.click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galviza.inclineappforandroid", store.getDataString());
	}

	@Test
	public void noThanksStopsThePrompts() throws Exception {
		InclineApp app = TestSupport.climb(Duration.ofMinutes(50), DialogInterface.BUTTON_NEGATIVE);
		openHistory(app, 5, 3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Incline App", shadowOf(dialog).getTitle().toString());
		TestSupport.click(dialog, DialogInterface.BUTTON_NEGATIVE);

		openHistory(app, 6, 4);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
