/*
 * Runs the weather and forecast screens against a local WeatherServer loaded from a properties
 * file. The app's HTTP traffic is routed to it through the http.proxyHost and http.proxyPort
 * system properties. Each screen downloads on an AsyncTask behind a progress dialog, so tests wait
 * until that dialog closes before reading the views. The server that openWith starts is stopped
 * after each test.
 */
package com.galviza.inclineappforandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import weatherserver.WeatherServer;

/** The weather screens against the stand-in weather server, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class InclineWeatherTest {

	/**
	 * The feed the server serves; the expected texts below follow from it.
	 */
	static final String DATA = "stubs/weatherserver/manitou_springs.properties";

	/**
	 * Set by openWith and stopped after each test; it stays null when a test never opens a screen
	 * this way.
	 */
	WeatherServer server;

	<T extends Activity> T openWith(Class<T> screen, String data) throws Exception {
		// Created with port 0, and the port actually used is then read from getPort.
		server = new WeatherServer(0, data);
		// The JVM's HttpURLConnection reads these properties, so every plain HTTP URL the app
		// builds goes to the local server, whatever its host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Returns once the progress dialog is gone, or at the waitFor limit even if it never
		// closes.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void weatherShowsCurrentConditions() throws Exception {
		View screen = openWith(InclineWeather.class, DATA).getWindow().getDecorView();
		// The padding and degree signs are as the screen formats them.
		assertEquals(" 73 \u00b0F Feels Like:  75 \u00b0F", TestSupport.text(screen, R.id.temp_textView));
		assertEquals("Humidity: 38%", TestSupport.text(screen, R.id.humidity_textView));
		assertEquals("Pressure: 30.12 in", TestSupport.text(screen, R.id.pressure_textView));
		assertEquals("Wind Speed: 6.2 MPH Dir: WNW", TestSupport.text(screen, R.id.wind_speed_textView));
		// Sunrise and sunset are printed with Date.toString, so the expected text follows the test
		// machine's time zone, just as the screen does.
		assertEquals("Sunrise: " + new Date(1797084000000L), TestSupport.text(screen, R.id.sunrise_textView));
		assertEquals("Sunset: " + new Date(1797118800000L), TestSupport.text(screen, R.id.sunset_textView));
		assertEquals("PARTLY CLOUDY", TestSupport.text(screen, R.id.cloud_description));
		assertEquals("Last Updated on December 16, 7:45 AM MST", TestSupport.text(screen, R.id.last_update_textView));
		ImageView icon = (ImageView) screen.findViewById(R.id.icon_weather_imageView);
		assertEquals(R.drawable.few_clouds_day, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void forecastShowsEachPeriodWithItsDay() throws Exception {
		ListView list = (ListView) openWith(InclineForecast.class, DATA).findViewById(R.id.forecast_list_view);
		assertEquals(3, list.getAdapter().getCount());
		String[][] rows = {{"Wednesday", "Sunny. High 75F.", "75/48 \u00b0F"}, {"Wednesday Night", "Clear. Low 48F.", "75/48 \u00b0F"},
				{"Thursday", "Mostly sunny. High 61F.", "61/40 \u00b0F"}};
		int[] icons = {R.drawable.clear_sky_day, R.drawable.clear_sky_night, R.drawable.few_clouds_day};
		// Each row is bound into the view of the one before, as the list recycles them
		View row = null;
		for (int i = 0; i < rows.length; i++) {
			// Passing the previous row as convertView checks that binding overwrites every field,
			// including the icon.
			row = list.getAdapter().getView(i, row, list);
			assertEquals(rows[i][0], TestSupport.text(row, R.id.day_textView));
			assertEquals(rows[i][1], TestSupport.text(row, R.id.forecast_textView));
			assertEquals(rows[i][2], TestSupport.text(row, R.id.hi_static_textView3));
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon_forecast)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void closingWhileDownloadingClosesTheProgressDialog() {
		// A paused executor keeps each download from ever running, so each screen closes while its
		// progress dialog is still showing.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		for (Class<? extends Activity> screen : Arrays.asList(InclineWeather.class, InclineForecast.class)) {
			Robolectric.buildActivity(screen).setup().pause().stop().destroy();
			// Closing must dismiss the dialog itself, since no download result will arrive to do
			// it.
			assertFalse(screen.getName(), ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void feedLackingAKeyOrNoFeedIsReported() throws Exception {
		File data = File.createTempFile("weather", ".properties");
		// Drops the sunset line, so one expected key is missing from the feed.
		Files.write(data.toPath(), Files.readAllLines(Paths.get(DATA)).stream()
				.filter(line -> !line.contains(".sunset=")).collect(Collectors.toList()));
		openWith(InclineWeather.class, data.getPath());
		// A feed missing a key produces the download error toast rather than a crash.
		assertEquals("Error downloading weather info.", ShadowToast.getTextOfLatestToast());

		// With the server stopped but the proxy properties still set, the connection fails and the
		// forecast gets no data at all.
		server.stop();
		Robolectric.buildActivity(InclineForecast.class).setup();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Couldn't get any data for weather.", ShadowToast.getTextOfLatestToast());
	}
}
