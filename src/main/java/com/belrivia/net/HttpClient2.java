package com.belrivia.net;

import android.util.Log;

import com.belrivia.config2.AndroidUtils;
import com.belrivia.config2.IoUtils;
import com.belrivia.config2.JsonUtils;
import com.belrivia.macro.MacroNames;
import com.belrivia.macro.MacroRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Performs networking requests using Java's
 * {@link java.net.HttpURLConnection} class. Also handles the reading and
 * writing of network data.
 *
 */
public class HttpClient2 {

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_USER_AGENT = "User-Agent";
	private static final String MIME_JSON = "application/json";
	private static final String MIME_TEXT = "text/plain";

	/**
	 * Used as both the connect and the read timeout. 60000 ms is one minute, and the read limit
	 * applies to each wait for data.
	 */
	public static final int TIMEOUT_MS = 60000;
	
	/**
	 * Set the HTTP Content-Type header to declare the data is being sent as
	 * JSON.
	 * 
	 * @param request
	 */
	private void setJsonContentType(HttpURLConnection request) {
		// Every request starts with the JSON type; a stream body replaces it with text/plain
		// below.
		request.setRequestProperty(HEADER_CONTENT_TYPE, MIME_JSON);
	}

	/**
	 * Make a GET network request to a given URL and return the response
	 * 
	 * @param urlString
	 *            URL to call with GET request
	 * @return A JSON response object. Will be null if the body is not a JSON
	 *         object.
	 */
	public JSONObject get(String urlString, String body) {
		// A non-null body is written exactly as for POST; pass null for a plain GET.
		return request(urlString, "GET", body);
	}
	
	/**
	 * Make a POST network request to a given URL and return the response
	 * 
	 * @param urlString
	 *            URL to call with POST request
	 * @param body
	 *            Body (nullable) to send along with the request. Typically JSON
	 *            encoded data.
	 * @return A JSON response object. Will be null if the body is not a JSON
	 *         object.
	 */
	public JSONObject post(String urlString, String body) {
		return request(urlString, "POST", body);
	}
	
	/**
	 * Read the HttpURLConnection response, and create a JSON response object.
	 * 
	 * @param request
	 *            The current request object
	 * @return The parsed response as a JSON object.
	 * @throws IOException
	 *             If the response could not be read
	 */
	private JSONObject readResponse(HttpURLConnection request) throws IOException {
		// Uses the platform default charset. Line breaks are dropped while joining, which JSON
		// parsing tolerates since they are only whitespace between tokens.
		BufferedReader in = new BufferedReader(
				new InputStreamReader(request.getInputStream()));

		try {
			String response = new String();
			for (String line; (line = in.readLine()) != null;) {
				response += line;
			}
	
			return JsonUtils.parseJsonObject(response);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Post a network request to a given URL with a binary stream
	 * 
	 * @param urlString
	 *            URL to call with POST request
	 * @param file
	 *            File stream for processing post request
	 * @return A JSON response object. Will be null if the body is not a JSON
	 *         object.
	 */
	public JSONObject post(String urlString, InputStream file) {
		return request(urlString, "POST", file);
	}
	
	/**
	 * Post a request to the network
	 * 
	 * @param urlString
	 *            The url to post to
	 * @param bodyInput
	 *            The body to post in the request. Accepted type are String or
	 *            InputStream.
	 * @return A response object containing the response data
	 */
	public JSONObject request(String urlString, String method, Object bodyInput) {
		// Stays null for any non-200 status or any exception; failures are only logged, never
		// thrown.
		JSONObject jsonResponse = null;
		HttpURLConnection request = null;
		OutputStreamWriter writer = null;
		OutputStream stream = null;

		try {
			URL url = new URL(urlString);

			request = openConnection(url);
			request.setRequestMethod(method);

			this.setJsonContentType(request);

			if (bodyInput != null) {
				request.setDoOutput(true);
				
				if (bodyInput instanceof String) {
					request.setRequestProperty(HEADER_CONTENT_TYPE, MIME_JSON);
					// Zero selects the default chunk length, so the body streams without a known
					// Content-Length.
					request.setChunkedStreamingMode(0);

					// Assume string param is for a JSON object
					writer = new OutputStreamWriter(request.getOutputStream());
					writer.write(bodyInput.toString());
					writer.flush();
				} else if (bodyInput instanceof InputStream) {
					request.setRequestProperty(HEADER_CONTENT_TYPE, MIME_TEXT);
					stream = request.getOutputStream();
					IoUtils.copyStream((InputStream) bodyInput, stream);
					stream.flush();
				}
			}

			// getResponseCode sends the request if it is still pending. Only 200 is parsed, so 201
			// or 204 also yield null.
			if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
				jsonResponse = readResponse(request);
			}

		} catch (Exception e) {
			Log.i("Exceptopm", String.valueOf(e.getLocalizedMessage()));
		} finally {
			IoUtils.closeQuietly(writer);
			IoUtils.closeQuietly(stream);

			if (request != null) {
				request.disconnect();
			}
		}
		
		return jsonResponse;
	}
	
	/**
	 * Fetch data from the network at the given URL
	 * 
	 * @param url
	 *            URL to fetch data from
	 * @return The data from the network in string format
	 */
	public String fetch(String url) {
		// Returns null on any failure, including status 400 and above, where getInputStream
		// throws.
		String networkData = null;

		HttpURLConnection request = null;

		try {
			URL urlObject = new URL(url);
			request = openConnection(urlObject);
			InputStream in = new BufferedInputStream(request.getInputStream());
			networkData = IoUtils.readStreamToString(in);
		} catch (Exception e) {
			networkData = null;
		} finally {
			if (request != null) {
				request.disconnect();
			}
		}
		return networkData;
	}
	
	/**
	 * Create and open a connection to a requested URL. Current connection will
	 * time out after 60000 ms
	 * 
	 * @param url
	 *            URL to open a connection to
	 * @return A connection to the specified URL
	 * @throws IOException
	 */
	private HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection request = (HttpURLConnection) url.openConnection();
		request.setConnectTimeout(TIMEOUT_MS);
		request.setReadTimeout(TIMEOUT_MS);
		request.setRequestProperty(HEADER_USER_AGENT,
				MacroRegistry.getInstance().getMacro(MacroNames.USER_AGENT));

		return request;
	}
	
	/**
	 * Opens its own connection, so neither the 60000 ms timeouts nor the User-Agent header apply
	 * here.
	 */
	public InputStream download(String urlString, Map<String, String> formFields)
			throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();

		try {
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());

			// Status 400 and above already throws from getInputStream; this catches other non-200
			// codes such as 204.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception(urlString
						+ " failed to download. HttpResponse: "
						+ urlConnection.getResponseCode());
			}

			if (isGzipped(urlConnection)) {
				in = new GZIPInputStream(in);
			}

			// The whole body is buffered in memory so the returned stream stays readable after
			// disconnect.
			byte[] bytes = AndroidUtils.readAllBytes(in);
			return new ByteArrayInputStream(bytes);
		} finally {
			urlConnection.disconnect();
		}
	}

	public boolean isGzipped(HttpURLConnection con) {
		String encoding = con.getHeaderField("Content-Encoding");
		// Exact, case-sensitive match; a value such as "x-gzip" or "gzip, deflate" is passed
		// through undecoded.
		return encoding != null && encoding.equals("gzip");
	}
}
