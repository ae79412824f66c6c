/*
 * Shows current weather conditions for one place by combining two JSON services. onCreate starts a
 * task that finds the views, shows a cancelable progress dialog, and downloads both documents in
 * the background as a two-element array. On the UI thread, it reads temperature, humidity, wind,
 * pressure, description, icon id and update time from the first document's current_observation
 * object. Sunrise and sunset come from the second document's sys object. A missing download gives
 * a no-data toast, a missing JSON key gives an error toast, and a dismissed dialog discards the
 * result.
 */
package com.galviza.inclineappforandroid;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InclineWeather extends ActionBarActivity {
	
	/**
	 * Found in onPreExecute, before onPostExecute and setWeatherIcon write to them.
	 */
	private TextView cloud_description, temperature, humidity, pressure, sunrise, sunset, wind_speed, last_update;
	private ImageView icon;
	
	/**
	 * Object in the first document that holds all the condition fields read below.
	 */
	private static final String TAG_MAIN = "current_observation";
	private static final String TAG_LAST_UPDATE = "observation_time";

	private static final String TAG_WEATHER = "weather";
	/**
	 * Object in the second document that holds sunrise and sunset.
	 */
	private static final String TAG_SYS = "sys";	
	private static final String TAG_TEMPERATURE = "temp_f";
	private static final String TAG_PRESSURE = "pressure_in";
	private static final String TAG_ICON = "icon";
	private static final String TAG_HUMIDITY = "relative_humidity";
	private static final String TAG_WIND = "wind_mph";
	private static final String TAG_WIND_DIRECTION = "wind_dir";
	private static final String TAG_SUNRISE = "sunrise";
	private static final String TAG_SUNSET = "sunset";
	private static final String TAG_FEELS_LIKE = "feelslike_f";
	
	/**
	 * Created in onPreExecute; dismissed by onPostExecute or by onDestroy.
	 */
	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incline_weather);
		
		new getWeather().execute();
	}

	// A download still running when the screen closes would leave its progress dialog open
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pDialog.dismiss();
	}


	
	private class getWeather extends AsyncTask<Void, String[], String[]>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			temperature = (TextView) findViewById(R.id.temp_textView);
			humidity = (TextView) findViewById(R.id.humidity_textView);
			wind_speed = (TextView) findViewById(R.id.wind_speed_textView);
			sunrise = (TextView) findViewById(R.id.sunrise_textView);
			sunset = (TextView) findViewById(R.id.sunset_textView);
			pressure = (TextView) findViewById(R.id.pressure_textView);
			cloud_description = (TextView) findViewById(R.id.cloud_description);
			icon = (ImageView) findViewById(R.id.icon_weather_imageView);
			last_update = (TextView) findViewById(R.id.last_update_textView);
			
		    pDialog = new ProgressDialog(InclineWeather.this);
		    pDialog.setMessage("Downloading Weather...");
		    pDialog.setIcon(R.drawable.ic_climber);
		    pDialog.setCancelable(true);
		    pDialog.show();
		}
		
		@Override
		protected String[] doInBackground(Void... args) {
			ServiceHandler serviceHandler = new ServiceHandler();
			
			String url_referral = "http://www.wunderground.com/?apiref=YOUR_API_REF";
			// The response to this first request is discarded.
			serviceHandler.makeServiceCall(url_referral, 1);
			
			String url = "http://api.wunderground.com/api/YOUR_API_KEY/conditions/q/CO/Manitou_Springs.json";
			String jsonStr = serviceHandler.makeServiceCall(url, 1);
			
			String url1 = "http://api.openweathermap.org/data/2.5/weather?q=Manitou%20Springs,CO&units=metric&APPID=YOUR_APP_ID";
			// Second document, used only for sunrise and sunset.
			String jsonStr1 = serviceHandler.makeServiceCall(url1, 1);
			
			// Index 0 is the conditions document and index 1 the sunrise/sunset document. Either
			// may be null, which onPostExecute checks.
			String[] array_string = {jsonStr, jsonStr1};
			return array_string;
		}

		@Override
		protected void onPostExecute(String[] array_string) {
			// A dialog that is no longer showing means the user cancelled, so nothing is shown;
			// the dismiss below runs in every case.
			if (pDialog.isShowing()) {
				if (array_string != null){
					String jsonStr = array_string[0];
					String jsonStr1 = array_string[1];
					/***************************** WEATHER UNDERGROUND CONFIG ****************************/
					if (jsonStr == null || jsonStr1 == null){
						Toast.makeText(InclineWeather.this, "Couldn't get any data for weather.", Toast.LENGTH_LONG).show();
					}
					else {
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							JSONObject main = jsonObject.getJSONObject(TAG_MAIN);
							
							// Every field is read before any view is set, so a missing key throws
							// before the screen is partly filled.
							String str_dt = main.getString(TAG_LAST_UPDATE);
							
							String str_cloud_description = main.getString(TAG_WEATHER);
							
							String str_temperature = main.getString(TAG_TEMPERATURE);
							
							String str_humidity = main.getString(TAG_HUMIDITY);
							
							String str_wind_direction = main.getString(TAG_WIND_DIRECTION);
							
							String str_wind_speed = main.getString(TAG_WIND);
							
							String str_pressure = main.getString(TAG_PRESSURE);
							
							String str_feels_like = main.getString(TAG_FEELS_LIKE);
							
							String str_icon = main.getString(TAG_ICON);
							
							/***************************** OPEN WEATHER MAP CONFIG ****************************/
							
							JSONObject jsonObject1 = new JSONObject(jsonStr1);
							JSONObject	sys= jsonObject1.getJSONObject(TAG_SYS);
							
							String str_sunrise = sys.getString(TAG_SUNRISE);
							String str_sunset = sys.getString(TAG_SUNSET);
							
							// "%3.0f" rounds to whole degrees padded to width 3. For example, 72.6
							// becomes " 73", giving " 73 °F Feels Like:  70 °F" for a feels-like
							// of 70.
							temperature.setText(String.format("%3.0f", Double.parseDouble(str_temperature)) + " \u00b0F" + " Feels Like: " + String.format("%3.0f", Double.parseDouble(str_feels_like)) + " \u00b0F");
							humidity.setText("Humidity: " + str_humidity);
							pressure.setText("Pressure: " + str_pressure + " in");
							wind_speed.setText("Wind Speed: " + str_wind_speed + " MPH" + " Dir: " + str_wind_direction);
							// Sunrise and sunset arrive as epoch seconds, and multiplying by 1000
							// gives the milliseconds Date expects, e.g. 1400000000 becomes
							// 1400000000000. Date.toString shows the result in the device's
							// default time zone.
							sunrise.setText("Sunrise: " + new Date(Long.parseLong(str_sunrise) * 1000).toString());
							sunset.setText("Sunset: " + new Date(Long.parseLong(str_sunset) * 1000).toString());
							// Upper-cased as received, e.g. "Partly Cloudy" shows as "PARTLY
							// CLOUDY".
							cloud_description.setText(str_cloud_description.toUpperCase());
							last_update.setText(str_dt);
							
							// Runs last, so the icon changes only after every text view has been
							// set.
							setWeatherIcon(str_icon);

						} catch (JSONException e) {
							Toast.makeText(InclineWeather.this, "Error downloading weather info.", Toast.LENGTH_LONG).show();
						}
					}
				}
				
				else {
					Toast.makeText(InclineWeather.this, "Couldn't get any data for weather.", Toast.LENGTH_LONG).show();
				}
			}
			pDialog.dismiss();
		}

	}
	
	
	/**
	 * Maps a condition icon id to a drawable. Night ids get night drawables only for clear, sunny,
	 * the partly/mostly sunny and partly cloudy group, and chance of rain or sleet; every other
	 * night id reuses the day drawable. An id not listed matches no case and leaves the image as
	 * it was.
	 */
	private void setWeatherIcon(String icon_id) {
		
		switch (icon_id){
		
			case "clear":
				icon.setImageResource(R.drawable.clear_sky_day);
				break;
			case "nt_clear":
				icon.setImageResource(R.drawable.clear_sky_night);
				break;
			case "sunny":
				icon.setImageResource(R.drawable.clear_sky_day);
				break;
			case "nt_sunny":
				icon.setImageResource(R.drawable.clear_sky_night);
				break;
				
			case "partlysunny":
				icon.setImageResource(R.drawable.few_clouds_day);
				break;
			case "mostlysunny":
				icon.setImageResource(R.drawable.few_clouds_day);
				break;
			case "partlycloudy":
				icon.setImageResource(R.drawable.few_clouds_day);
				break;
			case "nt_partlycloudy":
				icon.setImageResource(R.drawable.few_clouds_night);
				break;
			case "nt_partlysunny":
				icon.setImageResource(R.drawable.few_clouds_night);
				break;
			case "nt_mostlysunny":
				icon.setImageResource(R.drawable.few_clouds_night);
				break;
				
			// Cloudy and mostly cloudy, day or night, share the scattered clouds drawable.
			case "cloudy":
				icon.setImageResource(R.drawable.scattered_clouds_day);
				break;
			case "nt_cloudy":
				icon.setImageResource(R.drawable.scattered_clouds_day);
				break;
			case "mostlycloudy":
				icon.setImageResource(R.drawable.scattered_clouds_day);
				break;
			case "nt_mostlycloudy":
				icon.setImageResource(R.drawable.scattered_clouds_day);
				break;
				
			// Rain and sleet share the shower drawable, while a chance of either uses the rain
			// drawable below.
			case "sleet":
				icon.setImageResource(R.drawable.shower_rain_day);
				break;
			case "nt_sleet":
				icon.setImageResource(R.drawable.shower_rain_day);
				break;
			case "rain":
				icon.setImageResource(R.drawable.shower_rain_day);
				break;
			case "nt_rain":
				icon.setImageResource(R.drawable.shower_rain_day);
				break;
				
			case "chancerain":
				icon.setImageResource(R.drawable.rain_day);
				break;
			case "nt_chancerain":
				icon.setImageResource(R.drawable.rain_night);
				break;
			case "chancesleet":
				icon.setImageResource(R.drawable.rain_day);
				break;
			case "nt_chancesleet":
				icon.setImageResource(R.drawable.rain_night);
				break;
				
			case "chancetstorms":
				icon.setImageResource(R.drawable.thunderstorms_day);
				break;
			case "tstorms":
				icon.setImageResource(R.drawable.thunderstorms_day);
				break;
			case "nt_chancetstorms":
				icon.setImageResource(R.drawable.thunderstorms_day);
				break;
			case "nt_tstorms":
				icon.setImageResource(R.drawable.thunderstorms_day);
				break;
				
			case "snow":
				icon.setImageResource(R.drawable.snow_day);
				break;
			case "flurries":
				icon.setImageResource(R.drawable.snow_day);
				break;
			case "chancesnow":
				icon.setImageResource(R.drawable.snow_day);
				break;
			case "chanceflurries":
				icon.setImageResource(R.drawable.snow_day);
				break;
				
			case "hazy":
				icon.setImageResource(R.drawable.mist_day);
				break;
			case "fog":
				icon.setImageResource(R.drawable.mist_day);
				break;
				
			case "nt_snow":
				icon.setImageResource(R.drawable.snow_day);
				break;
			case "nt_flurries":
				icon.setImageResource(R.drawable.snow_day);
				break;
			case "nt_chancesnow":
				icon.setImageResource(R.drawable.snow_day);
				break;
			case "nt_chanceflurries":
				icon.setImageResource(R.drawable.snow_day);
				break;
			case "nt_hazy":
				icon.setImageResource(R.drawable.mist_day);
				break;
			case "nt_fog":
				icon.setImageResource(R.drawable.mist_day);
				break;
		}
	}
}
