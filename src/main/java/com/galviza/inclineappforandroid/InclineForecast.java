/*
 * Shows a multi-period weather forecast in a list. onCreate starts a background task that shows a
 * cancelable progress dialog and downloads forecast JSON off the UI thread. Back on the UI thread,
 * it walks the text forecast periods, pairs each with a high/low from the simple forecast days,
 * and appends a row map to daylist behind a ForecastAdapter. If the dialog was dismissed before
 * the download finished, the result is dropped. Missing data or malformed JSON each produce a
 * toast instead of rows.
 */
package com.galviza.inclineappforandroid;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InclineForecast extends ActionBarActivity {
	
	ImageView icon_forecast;
	TextView list_day;
	TextView list_forecast;
	
	/**
	 * Scratch values for the period being turned into a row; each loop pass overwrites them.
	 */
	public String json_icon;
	public String json_day;
	public String json_day_forecast;
	public String high_temp_period;
	public String low_temp_period;
	
	static final String TAG_TITLE = "title";
	static final String TAG_FCTTEXT = "fcttext";
	static final String TAG_ICON = "icon";
	static final String TAG_FORECAST = "forecast";
	static final String TAG_FORECAST_TXT = "txt_forecast";
	static final String TAG_FORECAST_DAY = "forecastday";
	static final String TAG_HI_LOW = "high_low";
	static final String TAG_SIMPLE_FORECAST = "simpleforecast";
	static final String TAG_HIGH = "high";
	static final String TAG_LOW = "low";
	static final String TAG_FAHRENHEIT = "fahrenheit";
	
	/**
	 * One map per text forecast period. It is created in onCreate before the task starts, so
	 * onPostExecute can append to it.
	 */
	ArrayList<HashMap<String, String>> daylist;
	
	ListView listView;
	
	ForecastAdapter adapter;
	
	/**
	 * Created in onPreExecute; dismissed by onPostExecute or by onDestroy.
	 */
	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incline_forecast);
		
		daylist = new ArrayList<HashMap<String, String>>();
		
		// The task looks up views in onPreExecute, so it has to start after setContentView.
		new getForecast().execute();
	}

	// A download still running when the screen closes would leave its progress dialog open
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pDialog.dismiss();
	}

	private class getForecast extends AsyncTask<Void, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			list_day = (TextView) findViewById(R.id.day_textView);
			list_forecast = (TextView) findViewById(R.id.forecast_textView);
			icon_forecast = (ImageView) findViewById(R.id.icon_forecast);
			
			pDialog = new ProgressDialog(InclineForecast.this);
		    pDialog.setMessage("Downloading Weather...");
		    // Cancelable so the user can back out; onPostExecute then finds the dialog not showing
		    // and skips the result.
		    pDialog.setCancelable(true);
		    pDialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {
			ServiceHandler serviceHandler = new ServiceHandler();
			
			String url_referal = "http://www.wunderground.com/?apiref=YOUR_API_REF";
			// The response to this first request is discarded. Only the second request's body is
			// returned, and a null body reaches onPostExecute as the no-data case.
			serviceHandler.makeServiceCall(url_referal, 1);
			
			String url = "http://api.wunderground.com/api/YOUR_API_KEY/forecast/q/CO/Manitou_Springs.json";
			String jsonStr = serviceHandler.makeServiceCall(url, 1);
			
			return jsonStr;
		}

		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(String jsonStr) {
			// A dialog that is no longer showing means the user cancelled, so the downloaded data
			// is ignored; the dismiss at the end still runs either way.
			if (pDialog.isShowing()){
				if (jsonStr != null){
					try {
						// Index of the next simple forecast day to pair with; day 0 is loaded
						// before the loop.
						int j = 1;
						JSONObject forecast = new JSONObject(jsonStr).getJSONObject(TAG_FORECAST);
						JSONArray forecast_array = forecast.getJSONObject(TAG_FORECAST_TXT).getJSONArray(TAG_FORECAST_DAY);
						JSONArray simple_forecast_day = forecast.getJSONObject(TAG_SIMPLE_FORECAST).getJSONArray(TAG_FORECAST_DAY);
						
						JSONObject temp_period_object = simple_forecast_day.getJSONObject(0);
						JSONObject temp_period_high = temp_period_object.getJSONObject(TAG_HIGH);
						JSONObject temp_period_low = temp_period_object.getJSONObject(TAG_LOW);
						
						// Text periods come two per simple day. Both branches take the current
						// day's high/low, and odd indexes then advance to the next day while j <
						// 4. Traced: periods 0 and 1 use day 0, 2 and 3 use day 1, and 4 and 5 use
						// day 2. Periods 6, 7 and any later ones stay on day 3, because j stops at
						// 4.
						for (int i = 0; i < forecast_array.length(); i++){
							JSONObject forecast_period = forecast_array.getJSONObject(i);
							
							json_icon = forecast_period.getString(TAG_ICON);
							json_day = forecast_period.getString(TAG_TITLE);
							json_day_forecast = forecast_period.getString(TAG_FCTTEXT);
							if (i == 0 || i == 2 || i == 4 || i == 6){
								high_temp_period = temp_period_high.getString(TAG_FAHRENHEIT);
								low_temp_period = temp_period_low.getString(TAG_FAHRENHEIT);
								
							}
							else {
								high_temp_period = temp_period_high.getString(TAG_FAHRENHEIT);
								low_temp_period = temp_period_low.getString(TAG_FAHRENHEIT);
								
								if (j < 4){
									temp_period_object = simple_forecast_day.getJSONObject(j);
									temp_period_high = temp_period_object.getJSONObject(TAG_HIGH);
									temp_period_low = temp_period_object.getJSONObject(TAG_LOW);
									j++;
								}
							}
				
							HashMap<String, String> map = new HashMap<String, String>();
							
				            // Add child node to HashMap key & value
							map.put(TAG_FORECAST_DAY, json_day);
							map.put(TAG_FORECAST, json_day_forecast);
							// Joins both readings, e.g. high 75 and low 48 become "75/48 °F". The
							// keys reuse the JSON tag constants, so whatever reads these maps must
							// look them up by the same strings.
							map.put(TAG_HI_LOW, high_temp_period + "/" + low_temp_period + " \u00b0F");
							map.put(TAG_ICON, json_icon);
										
							daylist.add(map);
							
							listView = (ListView) findViewById(R.id.forecast_list_view);
					        adapter = new ForecastAdapter(InclineForecast.this, daylist);
							listView.setAdapter(adapter);
			
						}
					} catch(JSONException e){
						// getJSONObject and getString throw when a key is missing; rows added
						// before the failure stay in daylist.
						Toast.makeText(InclineForecast.this, "Error downloading weather info.", Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(InclineForecast.this, "Couldn't get any data for weather.", Toast.LENGTH_LONG).show();
				}
			}
			pDialog.dismiss();
		}
		
	}
}
