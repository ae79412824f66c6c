/*
 * Performs one blocking HTTP request and returns the whole response body as a string, so it must
 * run off the UI thread.
 */
package com.galviza.inclineappforandroid;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a weather feed over HTTP.
 */
public class ServiceHandler {

	// Requests url and returns the response body, or null when the request fails or the server
	// answers with an error. The screens only pass method 1, a GET, which is HttpURLConnection's
	// default.
	public String makeServiceCall(String url, int method) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream stream = connection.getInputStream();
				// The \\A delimiter matches only at the start of the input, so next() returns the
				// whole stream as one token. An empty body gives no token, hence the empty string.
				Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			} finally {
				// Runs on every path, including the early null return.
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
