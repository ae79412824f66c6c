/*
 * Saves several climbs through the real climb screen, then opens the history from its menu and
 * checks the count, the best time and the rows. The history loads on an AsyncTask. openFromMenu
 * therefore holds that background work until the screen is created, then runs it along with the
 * resulting UI updates.
 */
package com.galviza.inclineappforandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InclineHistoryTest {

	static InclineHistory openFromMenu(InclineApp app) {
		shadowOf(app).clickMenuItem(R.id.action_setting_climb_history);
		// The history is read in the background once its screen is showing, as on a device
		PausedExecutorService background = new PausedExecutorService();
		// Every AsyncTask started after this goes to the paused executor and waits there until
		// runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		InclineHistory history = TestSupport.open(InclineHistory.class, shadowOf(app).getNextStartedActivity());
		// Runs the history read; idle then delivers its result to the UI thread.
		background.runAll();
		TestSupport.idle();
		return history;
	}

	@Test
	public void historyListsEachClimbAndTheBestTime() throws Exception {
		// Three separate screens append to the same history file, since they share the app's files
		// directory.
		TestSupport.climb(Duration.ofMinutes(50), DialogInterface.BUTTON_NEGATIVE);
		InclineApp app = TestSupport.climb(Duration.ofSeconds(2710), DialogInterface.BUTTON_NEGATIVE);
		TestSupport.climb(Duration.ofMinutes(48), DialogInterface.BUTTON_NEGATIVE);

		InclineHistory history = openFromMenu(app);
		// The count text ends in two spaces as the screen formats it.
		assertEquals("Climbs: 3  ", history.total.getText().toString());
		// 45:10 beats 50:00 and 48:00, so the best is chosen by time, not by position in the file.
		assertEquals("00:45:10 on " + app.save_date, TestSupport.text(history.getWindow().getDecorView(), R.id.text_view_best_climb_time));
		ListView list = (ListView) history.findViewById(R.id.history_list);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 is the second saved climb, so the rows follow the file's order.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals(app.save_date, TestSupport.text(row, R.id.climb_date_textView));
		assertEquals("Climb time: 00:45:10", TestSupport.text(row, R.id.climb_time_textView));
		assertEquals(app.climb_start_time + " - " + app.climb_stop_time, TestSupport.text(row, R.id.climb_start_end_textView));
	}

	@Test
	public void unparsableTimeIsListedButNotBest() throws Exception {
		InclineApp app = TestSupport.climb(Duration.ofMinutes(50), DialogInterface.BUTTON_NEGATIVE);
		// Saves a second climb whose time cannot be parsed.
		app.save_time = "not a time";
		app.saveClimb();

		InclineHistory history = openFromMenu(app);
		assertEquals("Climbs: 2  ", history.total.getText().toString());
		// The unparsable time is skipped when the best is picked, so the 50-minute climb stays
		// best while both climbs are counted and listed.
		assertEquals("00:50:00 on " + app.save_date, TestSupport.text(history.getWindow().getDecorView(), R.id.text_view_best_climb_time));
		assertEquals(2, ((ListView) history.findViewById(R.id.history_list)).getAdapter().getCount());
	}
}
