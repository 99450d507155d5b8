/*
 * Builds one HTTP request from the parameters added so far, sends it with HttpURLConnection and
 * keeps the body decoded as UTF-8. Callers add parameters with AddParam, call Execute, then read
 * getResponse. Parameters are never cleared, so a second Execute sends them again along with any
 * added since.
 */
package com.torletec.storyboard.utilites;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Calls the client's web service: the parameters go in the query string for GET and in a form
 * body for POST, and the answer's body is kept for getResponse.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private final String url;
	/**
	 * Kept in insertion order, and duplicate names are all sent.
	 */
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	/**
	 * Null until an Execute succeeds; a failed Execute leaves the previous value in place.
	 */
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Throws when the service cannot be reached or answers with an error status.
	 */
	public void Execute(RequestMethod method) throws Exception {
		String query = encodeParams();
		HttpURLConnection connection;
		if (method == RequestMethod.GET) {
			// With no parameters the bare url is used, so no lone question mark is added.
			connection = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
		} else {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		try {
			int responseCode = connection.getResponseCode();
			// Any status of 400 or more, such as 404, becomes an IOException before the body is
			// read, so response is not overwritten.
			if (responseCode >= 400)
				throw new IOException(String.format("%s answered %d", url, responseCode));
			response = readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private String encodeParams() throws IOException {
		StringBuilder query = new StringBuilder();
		for (String[] param : params) {
			if (query.length() != 0)
				query.append('&');
			// Names and values are form-encoded in UTF-8 and a null value is sent as empty: name a
			// with value null gives a=, and a space becomes a plus.
			query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
		}
		return query.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}
}
