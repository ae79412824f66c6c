/*
 * Counts launches in a private preference file and shows a three-button rating dialog once both
 * the launch limit and the day limit are reached. The buttons either stop the prompts for good or
 * clear the counters. app_launched must be called on every launch that should count. It reads and
 * writes the same prefs that the dialog's buttons change later, so a stop or a reset only takes
 * effect from the next call.
 */
package com.galviza.inclineappforandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch. The count and the date of the first
 * launch are kept in SharedPreferences.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	private static final String PREFS_NAME = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DATE_FIRST_LAUNCH = "date_firstlaunch";

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once the user has rated or declined, launches are no longer counted and the stored
		// values stay as they were.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}

		long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		// A stored 0 means no first launch is recorded, either never or because Remind me later
		// cleared it, so this launch becomes the first.
		long date_first_launch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
		if (date_first_launch == 0) {
			date_first_launch = System.currentTimeMillis();
		}
		// Saved before the check, so the count survives a shown dialog; only Remind me later
		// clears it again.
		prefs.edit().putLong(LAUNCH_COUNT, launch_count).putLong(DATE_FIRST_LAUNCH, date_first_launch).apply();

		// Both limits must hold. With a first launch 3 days ago, the 4th launch shows nothing and
		// the 5th prompts; 5 launches within one day also show nothing. The day limit is 3 *
		// 86,400,000 = 259,200,000 ms, and 24L keeps the product a long.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_first_launch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		AlertDialog.Builder rateDialog = new AlertDialog.Builder(context);
		rateDialog.setTitle("Rate " + context.getString(R.string.app_name));
		rateDialog.setMessage("If you enjoy using " + context.getString(R.string.app_name)
				+ ", please take a moment to rate it. Thanks for your support!");
		rateDialog.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// DONT_SHOW_AGAIN is set before leaving for the store page, so every later launch
				// returns at once.
				prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())));
			}
		});
		rateDialog.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The count and the days start again from this launch
				prefs.edit().remove(LAUNCH_COUNT).remove(DATE_FIRST_LAUNCH).apply();
			}
		});
		rateDialog.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
			}
		});
		rateDialog.show();
	}
}
