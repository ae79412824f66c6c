/*
 * Checks the post that is shown and sent for a finished climb, and the screen's state when no
 * climb is waiting. A climb answered Yes on the Facebook dialog leaves Last_Climb.xml behind and
 * starts this screen. Clicking Post must then delete the file and send the text to the Facebook
 * package.
 */
package com.galviza.inclineappforandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	// Finishes a climb, answers Yes to the dialog and hands the post to the Facebook app
	static Intent postClimb(Duration time) {
		InclineApp app = TestSupport.climb(time, DialogInterface.BUTTON_POSITIVE);
		FacebookLogin login = TestSupport.open(FacebookLogin.class, shadowOf(app).getNextStartedActivity());
		String post = ((TextView) login.findViewById(R.id.facebook_post_textView)).getText().toString();
		// The sentence is rebuilt from the same fields the climb screen saved, so any change to
		// the wording in FacebookLogin must be made here too.
		assertEquals("I climbed the Manitou Incline on " + app.save_date + " in " + app.save_time
				+ " (from " + app.climb_start_time + " to " + app.climb_stop_time + ").", post);
		login.findViewById(R.id.button_post).performClick();
		// The file is gone once the intent is started, so the same climb cannot be posted a second
		// time.
		assertFalse(new File(app.getFilesDir(), "Last_Climb.xml").exists());
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void finishedClimbIsHandedToFacebook() {
		Intent share = postClimb(Duration.ofSeconds(2710));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("com.facebook.katana", share.getPackage());
		// 2710 seconds is 45 minutes 10 seconds, formatted as 00:45:10.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" in 00:45:10 "));

		// A second climb in the same test writes its own Last_Climb.xml, since the first one was
		// deleted; 50 minutes shows as 00:50:00.
		assertTrue(postClimb(Duration.ofMinutes(50)).getStringExtra(Intent.EXTRA_TEXT).contains(" in 00:50:00 "));
	}

	@Test
	public void nothingToPostBeforeAClimbIsFinished() {
		InclineApp app = TestSupport.startWithGps(true);
		app.showFacebookDialog();
		// Answering Yes before any climb has finished only shows a toast and starts nothing.
		TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("You cannot post your climb until finished.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(app).clickMenuItem(R.id.facebook);
		FacebookLogin login = TestSupport.open(FacebookLogin.class, shadowOf(app).getNextStartedActivity());
		// Opening the screen from the menu with no file shows the notice and disables Post.
		assertEquals("No climb is waiting to be posted.", ((TextView) login.findViewById(R.id.facebook_post_textView)).getText().toString());
		assertFalse(login.findViewById(R.id.button_post).isEnabled());
	}
}
