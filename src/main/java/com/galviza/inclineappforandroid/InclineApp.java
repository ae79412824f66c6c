/*
 * Times a climb between two fixed GPS points and records it. On creation it asks the location
 * service for GPS fixes and arms a 10 m proximity alert around the start point. Entering that
 * circle enables the start button; pressing it starts the chronometer, arms a matching alert
 * around the stop point and drops the start alert. Entering the stop circle enables the stop
 * button, which freezes the chronometer, removes alerts and location updates, saves the climb to
 * XML files and offers a post dialog. Meanwhile each GPS fix refreshes the distance-to-top text,
 * and a ten-minute timer resets the flow if start is not pressed in time.
 */
package com.galviza.inclineappforandroid;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * All climb state lives in instance fields and onCreate never reads savedInstanceState, so a
 * recreated activity starts over with a new date, reset buttons and freshly armed alerts.
 */
public class InclineApp extends ActionBarActivity {

	// Variables

	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1L;
	/**
	 * Passed to requestLocationUpdates in startGPS: a fix at most every 1000 ms, and only after a
	 * move of at least 1 m (the 1L above).
	 */
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000L;

	/**
	 * Custom broadcast actions. Adding and removing an alert must use the same action and request
	 * code (10 for start, 20 for stop), since PendingIntent.getBroadcast matches on both to return
	 * the same pending intent.
	 */
	private static final String START_PROX_ALERT_INTENT = "com.example.inclineapp.StartProximityAlert";
	private static final String STOP_PROX_ALERT_INTENT = "com.example.inclineapp.StopProximityAlert";

	/**
	 * Centre of the start proximity circle, passed in by startGPS.
	 */
	public double start_latitude = 38.856890;
	public double start_longitude = -104.932250;

	/**
	 * Centre of the stop proximity circle, and also the point distanceCalculation measures to.
	 */
	public double stop_latitude = 38.858393;
	public double stop_longitude = -104.947520;

	/**
	 * save_date is set once in onCreate as MM/dd/yyyy; save_time is the chronometer text captured
	 * on the stop press, e.g. 00:42:17.
	 */
	public String save_date;
	public String save_time;

	/**
	 * Text of the textClock view at the start and stop presses, written with the date and time
	 * into each saved Climb element.
	 */
	public String climb_start_time;
	public String climb_stop_time;

	/**
	 * Each button is enabled by its proximity receiver on entering its circle and disabled again
	 * on leaving it.
	 */
	ImageButton button_start;
	ImageButton button_stop;
	Chronometer mChronometer;


	TextView current_hr_textView;


	// Location manager
	LocationManager locationManager;

	// Alarm
	Timer timer;

	// Google Analytics Start

	@Override
	public void onStart() {
		// Paired with activityStop in onStop so the analytics library sees when the activity is
		// visible.
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	// Google Analytics Stop

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	@TargetApi(14)
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Inflate layout

		setContentView(R.layout.incline_app);

		// Initialize our chronometer
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		// Replaces the chronometer's default text on each tick with zero-padded HH:MM:SS. For
		// 3,725,000 ms elapsed: h = 1, m = (3,725,000 - 3,600,000) / 60,000 = 2, s = (125,000 -
		// 120,000) / 1000 = 5, shown as 01:02:05.
		mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer cArg) {
				long time = SystemClock.elapsedRealtime() - cArg.getBase();
				int h   = (int) (time /3600000);
				int m = (int) (time - h*3600000)/60000;
				int s= (int) (time - h*3600000- m*60000)/1000 ;
				String hh = h < 10 ? "0"+h: h+"";
				String mm = m < 10 ? "0"+m: m+"";
				String ss = s < 10 ? "0"+s: s+"";
				cArg.setText(hh+":"+mm+":"+ss);
			}
		});
		// The base is set again on the start press, and that later base is what the climb is
		// measured from.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		
		// Initialize our buttons; set default state for buttons
		
		button_start = (ImageButton) findViewById (R.id.button_start);
		button_stop = (ImageButton) findViewById (R.id.button_stop);
		// Start stays disabled until StartProximityIntentReceiver reports entering the start
		// circle.
		button_start.setEnabled(false);

		// Set On Click Listeners for buttons
		
		button_start.setOnClickListener(mStartListener);
		button_stop.setOnClickListener(mStopListener);

		// Initialize and set date format

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

		// The date is fixed when the activity is created, not when the climb is saved.
		save_date = df.format(c.getTime());

		// Heart Rate TextView

		current_hr_textView = (TextView) findViewById (R.id.current_hr_textView);

		// Call startGPS

		startGPS();
	}

	@Override
	@TargetApi(14)
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflates the menu. This adds items to the action bar if it is present

		getMenuInflater().inflate(R.menu.menu_incline_app, menu);
		return true;
	}

	@Override
	@TargetApi(11)
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items return true; unknown ids fall back to the superclass.
		boolean result = true;

		switch (item.getItemId()) {

		case R.id.action_setting_climb_history:
			Intent intent_open_incline_history = new Intent (this, InclineHistory.class);
	        
	        // This is the same path saveClimb writes, so the history screen opens only after at
	        // least one climb has been saved; otherwise a toast is shown.
	        File file = new File ( getFilesDir ().getPath () + "/Incline_App_History.xml");
	        
	        if (file.exists ()) {
	            startActivity(intent_open_incline_history);
	        }
	        else {
	        	Toast.makeText (this, "History not available", Toast.LENGTH_LONG).show();
	        }
	        
			break;
			
		case R.id.action_setting_incline_forecast:
			Intent intent_open_forecast_info = new Intent (this, InclineForecast.class);
	        startActivity(intent_open_forecast_info);
			break;
			
		case R.id.action_setting_incline_weather:
			Intent intent_open_weather_info = new Intent (this, InclineWeather.class);
	        startActivity(intent_open_weather_info);
			break;

		case R.id.facebook:
			Intent intent_open_facebook_login = new Intent (this, FacebookLogin.class);
	        startActivity(intent_open_facebook_login);
			break;
			
		case R.id.action_about:
			Intent intent_open_incline_app_about = new Intent (this, InclineAppAbout.class);
	        startActivity(intent_open_incline_app_about);
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Rebuilds the pending intent with the action and request code 10 used by StartProximityAlert
	 * so it matches the registered alert, which removeProximityAlert then drops.
	 */
	@TargetApi(3)
	public void removeStartProximityAlert() {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Intent startRemoveIntent = new Intent(START_PROX_ALERT_INTENT);
		PendingIntent remove = PendingIntent.getBroadcast(this, 10, startRemoveIntent, 0);
		locationManager.removeProximityAlert(remove);
		locationManager.removeUpdates(remove);
	}

	/**
	 * Counterpart for the stop alert, matched by request code 20.
	 */
	@TargetApi(3)
	public void removeStopProximityAlert() {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Intent stopRemoveIntent = new Intent(STOP_PROX_ALERT_INTENT);
		PendingIntent remove = PendingIntent.getBroadcast(this, 20, stopRemoveIntent, 0);
		locationManager.removeProximityAlert(remove);
		locationManager.removeUpdates(remove);
	}

	/**
	 * With poiName "Start", arms a 10 m alert that never expires (expiration -1) around the given
	 * point and registers StartProximityIntentReceiver for its broadcast. Any other name goes
	 * through the overridden unregisterReceiver. Needs locationManager set, which startGPS does
	 * before calling this.
	 */
	public void StartProximityAlert(double latitude, double longitude, String poiName) {
		if(poiName.equals("Start"))
		{
			Intent startIntent = new Intent(START_PROX_ALERT_INTENT);
			PendingIntent startProximityIntent = PendingIntent.getBroadcast(this, 10, startIntent, 0);
			locationManager.addProximityAlert(latitude, longitude, 10, -1, startProximityIntent);
			IntentFilter startFilter = new IntentFilter(START_PROX_ALERT_INTENT);
			registerReceiver(StartProximityIntentReceiver, startFilter);
		}
		else
		{
			unregisterReceiver(StartProximityIntentReceiver);
		}
	}

	// Always unregisters both proximity receivers, whatever receiver is passed
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Both receivers are always unregistered, whatever receiver is passed. One that is not
		// registered (GPS off, or Start not pressed yet) is skipped, as the framework throws
		// IllegalArgumentException for it.
		try {
			super.unregisterReceiver(StartProximityIntentReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			super.unregisterReceiver(StopProximityIntentReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Mirror of StartProximityAlert for the stop point: "Stop" arms the alert with request code 20
	 * and registers StopProximityIntentReceiver. It is called from the start button listener.
	 */
	protected void StopProximityAlert(double latitude, double longitude, String poiName) {
		if(poiName.equals("Stop"))
		{
			Intent stopIntent = new Intent(STOP_PROX_ALERT_INTENT);
			PendingIntent stopProximityIntent = PendingIntent.getBroadcast(this, 20, stopIntent, 0);
			locationManager.addProximityAlert(latitude, longitude, 10, -1, stopProximityIntent);
			IntentFilter stopFilter = new IntentFilter(STOP_PROX_ALERT_INTENT);
			registerReceiver(StopProximityIntentReceiver, stopFilter);
		}
		else
		{
			unregisterReceiver(StopProximityIntentReceiver);
		}
	}

	// At the start, listens for alert, vibrates, enables button

	BroadcastReceiver StartProximityIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The location manager sends this extra as true when the device enters the circle and
			// false when it leaves; a missing extra counts as leaving.
			String key = LocationManager.KEY_PROXIMITY_ENTERING;
			Boolean entering = intent.getBooleanExtra(key, false);

			if (entering) {

				Vibrator alert = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				alert.vibrate(1000);
				button_start.setImageResource(R.drawable.start_active);
				button_start.setEnabled(true);

				Toast start_toast = Toast.makeText(InclineApp.this, "You are on the first step of the Incline.", Toast.LENGTH_SHORT);
				start_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -100);
				start_toast.show();
			}
			else
			{
				// Leaving the circle before pressing start disables the button again, so start can
				// only be pressed inside the circle.
				button_start.setImageResource(R.drawable.inactive_start_button);
				button_start.setEnabled(false); 
			} 
		}
	};

	// receiver for finish alert
	private BroadcastReceiver StopProximityIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String key = LocationManager.KEY_PROXIMITY_ENTERING;
			Boolean entering = intent.getBooleanExtra(key, false);

			if (entering) {

				Vibrator alert = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				alert.vibrate(1000);

				// Hides the distance texts that the start press made visible.
				TextView distance_textView = (TextView) findViewById (R.id.distance_textView);
				TextView remdist_textView = (TextView) findViewById (R.id.remdist_textView);
				distance_textView.setVisibility (View.INVISIBLE);
				remdist_textView.setVisibility (View.INVISIBLE);

				button_stop.setImageResource(R.drawable.stop_active);
				button_stop.setEnabled(true);

				Toast finish_toast = Toast.makeText(InclineApp.this, "You are at the top. Good job.", Toast.LENGTH_SHORT);
				finish_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -100);
				finish_toast.show();
			}
			else
			{
				// Leaving the top circle disables stop until the device enters it again.
				button_stop.setImageResource(R.drawable.inactive_stop_button);
				button_stop.setEnabled(false); 
			} 
		}
	};

	// Start Listener
	View.OnClickListener mStartListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resets the base so elapsed time counts from this press, not from activity creation.
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.start();
			InclineApp.this.closeOptionsMenu();
			
			// Make our text views visible
			
			TextView distance_textView = (TextView) findViewById (R.id.distance_textView);
			TextView remdist_textView = (TextView) findViewById (R.id.remdist_textView);
			
			distance_textView.setVisibility (View.VISIBLE);
			remdist_textView.setVisibility (View.VISIBLE);
			
			button_start.setVisibility (View.INVISIBLE);
			button_stop.setVisibility (View.VISIBLE);

			// Stop stays disabled until StopProximityIntentReceiver reports entering the stop
			// circle.
			button_stop.setImageResource(R.drawable.inactive_stop_button);
			button_stop.setEnabled(false);
			
			mChronometer.setVisibility(View.VISIBLE);
			
			Vibrator alert = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			alert.vibrate(200);

			// Get the start time

			TextView text_Clock_start = (TextView) findViewById (R.id.textClock);
			// Wall-clock text shown by the textClock view at the moment of the press, saved later
			// as start_time.
			climb_start_time = (String) text_Clock_start.getText();

			// Order matters: arm the stop alert, drop the start alert, then cancel the ten-minute
			// timeout so its task cannot remove alerts or show the restart dialog during a climb.
			StopProximityAlert(stop_latitude, stop_longitude, "Stop");
			removeStartProximityAlert();

			timerReceiverStop();
		}
	};

	// Elapsed Time and Vibrate Stop button

	View.OnClickListener mStopListener = new View.OnClickListener() {

		@Override
		@TargetApi(14)
		public void onClick(View v) {
			getMenuInflater();
			
			// Stopping first freezes the text, so save_time below reads the final elapsed time.
			mChronometer.stop();
			button_stop.setVisibility (View.INVISIBLE);
			button_stop.setEnabled(false);

			Vibrator alert = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			alert.vibrate(200);

			save_time = (String) mChronometer.getText();
			TextView text_Clock_stop = (TextView) findViewById (R.id.textClock);
			climb_stop_time = (String) text_Clock_stop.getText();

			// Removes the stop alert and ends location updates; nothing is re-armed afterwards.
			removeStopProximityAlert();
			locationManager.removeUpdates(myLocationListener);

			// Both saves share one try, so an exception from saveClimb skips saveClimbLast; either
			// way the error is only printed and the dialog below still appears.
			try{
				saveClimb ();
				
				// Save last climb as Last_Climb.xml
				
				saveClimbLast ();
			}
			catch(IOException | SAXException | ParserConfigurationException | TransformerException Ex){
				Ex.printStackTrace();
			}
			
			// Post to Facebook dialog

			showFacebookDialog ();
		}
	};

	// Method for Saving Climb Data

	@TargetApi(8)
	public void saveClimb () throws IOException, SAXException, ParserConfigurationException, TransformerException {

		// Append to History xml
        File check = new File(getFilesDir ().getPath()+"/Incline_App_History.xml");

		// When no history exists yet, this builds a new document with a History root holding one
		// Climb of date, time, start_time and end_time. Otherwise the existing file is parsed, a
		// Climb is appended to its root and the whole document is written back to the same path.
		if(!check.exists()) {

			try{

				// Initialize Document Builder
				DocumentBuilderFactory docFactory = 
						DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

				// Initialize root elements
				Document doc = docBuilder.newDocument();
				Element rootElement = 
						doc.createElement("History");
				doc.appendChild(rootElement);

				Element climb = doc.createElement("Climb");
				rootElement.appendChild(climb);

				// set date
				Element date = doc.createElement("date");
				date.appendChild(doc.createTextNode(save_date));
				climb.appendChild(date);


				// set time
				Element time = doc.createElement("time");
				time.appendChild(doc.createTextNode(save_time));
				climb.appendChild(time);

				// set start time
				Element start_time = doc.createElement("start_time");
				start_time.appendChild(doc.createTextNode(climb_start_time));
				climb.appendChild(start_time);

				// set finish time
				Element end_time = doc.createElement("end_time");
				end_time.appendChild(doc.createTextNode(climb_stop_time));
				climb.appendChild(end_time);


				// write the content into xml file
				TransformerFactory transformerFactory = 
						TransformerFactory.newInstance();
				Transformer transformer = 
						transformerFactory.newTransformer();
				DOMSource source = new DOMSource(doc);
				// openFileOutput takes a bare name in the app's files directory, the same
				// directory checked above.
				FileOutputStream stream = getApplicationContext().openFileOutput("Incline_App_History.xml", Context.MODE_APPEND);
				StreamResult result = new StreamResult(stream);
				transformer.transform(source, result);
				stream.close();

			} 

			catch (TransformerException | FileNotFoundException e) {
				// Only transform and open failures are caught here; other exceptions go up to the
				// stop listener.
				e.printStackTrace();
			}

			Toast.makeText(this, "Climb Saved!!!", Toast.LENGTH_LONG).show();
		}

		else{

			// Initialize Document Builder
			DocumentBuilderFactory documentBuilderFactory=DocumentBuilderFactory.newInstance();
			// A malformed existing file makes parse throw SAXException, which propagates to the
			// caller.
			DocumentBuilder  documentBuilder = documentBuilderFactory.newDocumentBuilder();

			//parse xml from the saved file
            Document doc=documentBuilder.parse (new File (getFilesDir () + "/Incline_App_History.xml"));

			//get the root element
			Element rootElement = doc.getDocumentElement();

			// set all the node data you have to
			Element climb = doc.createElement("Climb");
			rootElement.appendChild(climb);

			// set date
			Element date = doc.createElement("date");
			date.appendChild(doc.createTextNode(save_date));
			climb.appendChild(date);

			// set time
			Element time = doc.createElement("time");
			time.appendChild(doc.createTextNode(save_time));
			climb.appendChild(time);

			// set start time
			Element start_time = doc.createElement("start_time");
			start_time.appendChild(doc.createTextNode(climb_start_time));
			climb.appendChild(start_time);

			// set finish time
			Element end_time = doc.createElement("end_time");
			end_time.appendChild(doc.createTextNode(climb_stop_time));
			climb.appendChild(end_time);

			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			// Writing to the path replaces the file with the full updated document.
			StreamResult result = new StreamResult(getFilesDir () + "/Incline_App_History.xml");
			transformer.transform(source, result);

		}

		Toast.makeText(this, "Climb Saved!!!", Toast.LENGTH_LONG).show();
	}
	
	// Shows the distance to the top in feet; always returns 0
	public double distanceCalculation(double latstart, double longstart) {

		double distance;
		double rad = Math.PI / 180;
		double latfinish = stop_latitude;
		double longfinish = stop_longitude;

		/**
		 * Calculate distance using the Haversine Formula
		 * Calculates distance in statute miles
		 * Haversine Formula:
		 * R = earth’s radius (mean radius = 6,371km)
		 * dlat = (lat2-lat1) * rad
		 * dlon = (lon2-lon1) * rad
		 * a = sin(dlat/2)^2 + cos(lat1) * cos(lat2) * sin(dlon/2)^2
		 * c = 2 * atan2( sqrt(a), sqrt(1-a) )
		 * d = R * c
		 ***/

		// Set Radians for each coordinate

		double radian_lat1 = latstart*rad;
		double radian_lat2 = latfinish*rad;

		// Longitude difference is taken start minus finish, the reverse of latitude; the sign does
		// not matter because only its squared sine is used.
		double delta_lat = (latfinish - latstart)*rad;
		double delta_long = (longstart - longfinish)*rad;

		// For Haversine Formula
		double a = Math.pow(Math.sin(delta_lat/2.00),2) + 
				Math.cos(radian_lat1) *
				Math.cos(radian_lat2) * 
				Math.pow(Math.sin(delta_long/2.00), 2);
		double c = 2.00 * Math.atan2( Math.sqrt(a), Math.sqrt( 1.00 - a ));
		// R is in statute miles, so distance comes out in miles and is scaled by 5280 to feet.
		// Example: c = 0.001 rad gives 3.956 miles, which is 20,887.68 feet, shown as " 20888
		// Feet" by %6.0f.
		double R = 3956; // In statute miles
		distance = R * c; // Distance in miles
		distance = distance * 5280;

		// Writes straight to the view; the listener that calls this ignores the return value.
		TextView distance_textView = (TextView) findViewById (com.galviza.inclineappforandroid.R.id.distance_textView);
		distance_textView.setText(String.format("%6.0f", distance) + " Feet");
		return 0;
	}

	// Start location manager. Called from onCreate()
	public void startGPS() {
		// Updates are requested before the GPS check, so the listener is registered even when GPS
		// is off.
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// updates every second
		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, myLocationListener);
		boolean enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// With GPS off, only the dialog is shown. No start alert and no timeout timer are set up
		// until the user comes back from Settings, which calls this method again.
		if (enabledGPS != true)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("GPS Settings");
			alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
			alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();

		}
		else{
			Toast.makeText(getBaseContext(), "GPS turned on ", Toast.LENGTH_SHORT).show();
			// With GPS on, arms the start alert and starts the ten-minute timeout that removes it
			// if start is not pressed.
			StartProximityAlert(start_latitude, start_longitude, "Start");
			timerReceiverStart();
		}
	}

	// Back from the location settings opened by the GPS dialog
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 from the GPS dialog is the only one this activity starts, so any result
		// reruns the GPS check.
		super.onActivityResult(requestCode, resultCode, data);
		startGPS();
	}

	// Post to FB
	// Dialog to post to Facebook
	public void showFacebookDialog() {
		AlertDialog.Builder alertFacebookDialog = new AlertDialog.Builder(this);
		alertFacebookDialog.setIcon(R.drawable.ic_launcher);
		// Not cancelable: the user must answer yes or no.
		alertFacebookDialog.setCancelable(false);
		alertFacebookDialog.setTitle("Facebook Climb Post");
		alertFacebookDialog.setMessage("Would you like to post your climb to Facebook?");
		alertFacebookDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons are invisible only after stop was pressed (start hides on the start
				// press, stop on the stop press), so posting mid-climb shows the toast instead.
				if(button_start.getVisibility() != View.VISIBLE && button_stop.getVisibility() != View.VISIBLE){
					Intent intent_open_facebook_login = new Intent (InclineApp.this, FacebookLogin.class);
			        startActivity(intent_open_facebook_login);
				}
				else {
					Toast start_toast = Toast.makeText(InclineApp.this, "You cannot post your climb until finished.", Toast.LENGTH_SHORT);
                    start_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -150);
                    start_toast.show();
				}
			}
		});
		alertFacebookDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertFacebookDialog.show();
	}

	// Need to stop all the Proximity Alerts onDestroy
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown order: cancel the timeout so it cannot fire after destruction, remove both
		// alerts and location updates, then unregister. The overridden unregisterReceiver drops
		// both receivers whichever branch runs.
		timerReceiverStop();
		removeStartProximityAlert();
		removeStopProximityAlert();
		locationManager.removeUpdates(myLocationListener);
		if (StartProximityIntentReceiver != null) {
			unregisterReceiver(StartProximityIntentReceiver);
		}
		else if (StopProximityIntentReceiver != null) {
			unregisterReceiver(StopProximityIntentReceiver);
		}
	}
	
	// Do not allow the back button to be pressed
	@Override
	public void onBackPressed(){
		// Do NOT Allow Back Button Event here
	}
	
	/**
	 * Builds the same single-Climb document as the first branch of saveClimb, but in
	 * Last_Climb.xml. Exceptions other than transform and open failures are thrown to the stop
	 * listener.
	 */
	public void saveClimbLast () throws IOException, SAXException, ParserConfigurationException, TransformerException {

		// Write Last_Climb xml only if it does not exist yet
        File check = new File(getFilesDir ().getPath()+"/Last_Climb.xml");

		if(!check.exists()) {

			try{

				// Initialize Document Builder
				DocumentBuilderFactory docFactory = 
						DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

				// Initialize root elements
				Document doc = docBuilder.newDocument();
				Element rootElement = 
						doc.createElement("History");
				doc.appendChild(rootElement);

				Element climb = doc.createElement("Climb");
				rootElement.appendChild(climb);

				// set date
				Element date = doc.createElement("date");
				date.appendChild(doc.createTextNode(save_date));
				climb.appendChild(date);


				// set time
				Element time = doc.createElement("time");
				time.appendChild(doc.createTextNode(save_time));
				climb.appendChild(time);

				// set start time
				Element start_time = doc.createElement("start_time");
				start_time.appendChild(doc.createTextNode(climb_start_time));
				climb.appendChild(start_time);

				// set finish time
				Element end_time = doc.createElement("end_time");
				end_time.appendChild(doc.createTextNode(climb_stop_time));
				climb.appendChild(end_time);


				// write the content into xml file
				TransformerFactory transformerFactory = 
						TransformerFactory.newInstance();
				Transformer transformer = 
						transformerFactory.newTransformer();
				DOMSource source = new DOMSource(doc);
				FileOutputStream stream = getApplicationContext().openFileOutput("Last_Climb.xml", Context.MODE_APPEND);
				StreamResult result = new StreamResult(stream);
				transformer.transform(source, result);
				stream.close();

			} 

			catch (TransformerException | FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Start the timer		
	public void timerReceiverStart () {
		// Creates a new Timer on each call. Its task runs on the timer thread, so the work is
		// posted to the UI thread, where the dialog must be shown.
		timer = new Timer();
		// 10 Minute / 600000 Milliseconds Timer for Location
		timer.schedule (new TimerTask () {
			@Override
			public void run () {
				runOnUiThread (new Runnable () {
					public void run () {
						// On timeout, drop the start alert and location updates, then ask the user
						// to restart; the dialog's START button calls startGPS, which re-arms both
						// and starts a new timer.
						removeStartProximityAlert();
						locationManager.removeUpdates(myLocationListener);
						showTimerDialog ();
					}
				});
			}
		}, 600000);
	}
	
	// Stop the timer
	public void timerReceiverStop () {
		// The field stays null when startGPS found GPS off, so this check lets onDestroy and the
		// start press call it in any state; purge discards the cancelled task.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
	
	/**
	 * Not cancelable, so the only way out is the START button, which reruns startGPS.
	 */
	public void showTimerDialog () {
		AlertDialog.Builder alertTimerDialog = new AlertDialog.Builder (this);
		alertTimerDialog.setIcon(R.drawable.ic_launcher);
		alertTimerDialog.setCancelable(false);
		alertTimerDialog.setTitle("Location Timeout");
		alertTimerDialog.setMessage("You waited too long to push start button. Press START to restart App.");
		alertTimerDialog.setPositiveButton(R.string.start_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startGPS ();
			}
		});
		alertTimerDialog.show();
	}


	// Location listener class
	LocationListener myLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Each fix refreshes the distance-to-top text; the return value is not used.
			distanceCalculation( location.getLatitude(), location.getLongitude() );
		}

		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(InclineApp.this, "Provider disabled by the user. GPS turned off", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(InclineApp.this, "Provider enabled by the user. GPS turned on", Toast.LENGTH_LONG).show();
		}

		// Status changes are ignored.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
