/*
 * Drives the rating prompt through the history screen, where each opening counts as a launch. The
 * test writes the stored preferences directly to move the first launch back in time. Each test
 * first finishes a climb so the history can open. Only alert dialogs titled for the rating are
 * counted.
 */
package com.galviza.inclineappforandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt, as the history screen launches it. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	// Opens the history the given number of times, the first time the given days ago
	static InclineHistory openHistory(InclineApp app, int times, int days) {
		InclineHistory history = InclineHistoryTest.openFromMenu(app);
		SharedPreferences prefs = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Runs after the first opening has stored the first-launch time, and subtracts the days in
		// milliseconds. For example, 3 days is 259,200,000 ms, so the day limit is already met on
		// the later openings.
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - days * 86_400_000L).apply();
		// Starts at 1 because the first opening above has already counted.
		for (int i = 1; i < times; i++) {
			history = InclineHistoryTest.openFromMenu(app);
		}
		return history;
	}

	// The rate prompts shown so far; each history screen shows its progress dialog after them
	static List<AlertDialog> rateDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog)
				.map(dialog -> (AlertDialog) dialog)
				.filter(dialog -> "Rate Incline App".equals(String.valueOf(shadowOf(dialog).getTitle())))
				.collect(Collectors.toList());
	}

	@Test
	public void rateDialogOpensTheStorePage() throws Exception {
		InclineApp app = TestSupport.climb(Duration.ofMinutes(50), DialogInterface.BUTTON_NEGATIVE);
		// Four launches dated three days back meet the day limit but are one short of the count,
		// so no prompt appears yet.
		openHistory(app, 4, 3);
		assertTrue(rateDialogs().isEmpty());

		InclineHistory history = InclineHistoryTest.openFromMenu(app);
		// The fifth opening reaches the count and shows the prompt.
		TestSupport.click(rateDialogs().get(0), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The data URI carries the app's own package name.
		assertEquals("market://details?id=com.galviza.inclineappforandroid", store.getDataString());
	}

	@Test
	public void noThanksStopsThePrompts() throws Exception {
		InclineApp app = TestSupport.climb(Duration.ofMinutes(50), DialogInterface.BUTTON_NEGATIVE);
		openHistory(app, 5, 3);
		assertEquals(1, rateDialogs().size());
		TestSupport.click(rateDialogs().get(0), DialogInterface.BUTTON_NEGATIVE);

		// Six more openings dated four days back would prompt again if counting went on. The list
		// staying at one shows that a declined prompt never returns.
		openHistory(app, 6, 4);
		assertEquals(1, rateDialogs().size());
	}
}
