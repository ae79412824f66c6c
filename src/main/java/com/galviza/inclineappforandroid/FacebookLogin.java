/*
 * Builds a one-sentence post from the first climb element in Last_Climb.xml and, when the button
 * is pressed, sends it as plain text to the Facebook app. The file is the handoff between screens.
 * When it is missing, the screen only says so and disables the button. After a successful hand-off
 * the file is deleted and the screen closes, so the same climb cannot be posted twice.
 */
package com.galviza.inclineappforandroid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Shows the post made of the climb waiting in Last_Climb.xml and hands it to the Facebook app,
 * which signs the user in and posts it. Once handed on, Last_Climb.xml is deleted so that the
 * next finished climb is kept there.
 */
public class FacebookLogin extends ActionBarActivity {

	/**
	 * Setting this package on the intent skips the chooser and sends only to that app.
	 */
	static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	File last_climb;
	String post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_login);

		TextView post_textView = (TextView) findViewById(R.id.facebook_post_textView);
		Button button_post = (Button) findViewById(R.id.button_post);
		// This is the same file the climb screen writes when a climb is saved.
		last_climb = new File(getFilesDir().getPath() + "/Last_Climb.xml");

		if (!last_climb.exists()) {
			post_textView.setText("No climb is waiting to be posted.");
			button_post.setEnabled(false);
			return;
		}

		XMLParser parser = new XMLParser();
		Element climb = (Element) parser.getDomElement(parser.getXmlFromFilePath(last_climb.getPath()))
				.getElementsByTagName(InclineHistory.climb).item(0);
		// Child elements that are missing read as empty strings through getValue, so the sentence
		// is still built.
		post = "I climbed the Manitou Incline on " + parser.getValue(climb, InclineHistory.climb_date)
				+ " in " + parser.getValue(climb, InclineHistory.climb_time)
				+ " (from " + parser.getValue(climb, InclineHistory.start_time)
				+ " to " + parser.getValue(climb, InclineHistory.end_time) + ").";
		post_textView.setText(post);

		button_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.setPackage(FACEBOOK_PACKAGE);
				share.putExtra(Intent.EXTRA_TEXT, post);
				try {
					startActivity(share);
					// Runs only if startActivity did not throw, so when the app is missing the
					// file is kept for another try.
					last_climb.delete();
					finish();
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(FacebookLogin.this, "The Facebook app is not installed.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
