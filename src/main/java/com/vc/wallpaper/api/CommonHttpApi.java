/*
 * Sends form-encoded or multipart POST requests over HttpURLConnection and returns the reply body
 * as UTF-8 text. Both public methods build the body, set up the connection through open, write the
 * body, and then call read, which yields text only for a 200 reply. Any exception is printed and
 * turned into null. The form variant can also send the stored tokens from AppContext and copy the
 * reply's session headers into the caller's map.
 */
package com.vc.wallpaper.api;

import com.vc.wallpaper.api.constant.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs to the server and returns the reply text, or null on any failure.
 */
public class CommonHttpApi {

	/**
	 * Reply headers copied into the caller's map; only the first two are sent with a validated
	 * request.
	 */
	private static final String[] SESSION_HEADERS = { "A-Token-Header", "R-Token-Header", "Wallpaper-S-F-Time-Header" };

	public static String post(String url, Map<?, ?> params) {
		return post(url, params, null, false);
	}

	/**
	 * Sends the params as form fields. The session headers of the reply go into headers; with
	 * validate set, the stored tokens go with the request.
	 */
	public static String post(String url, Map<?, ?> params, Map<String, String> headers, boolean validate) {
		try {
			StringBuilder body = new StringBuilder();
			// Keys and values pass through String.valueOf and then URL encoding, so a null value
			// is sent as the text "null", and {a=1, b="x y"} gives "a=1&b=x+y".
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				// The separator goes only between pairs; an empty map sends an empty body.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
			// Tokens come from SharedPreferences and are the empty string when none are stored.
			if (validate) {
				conn.setRequestProperty("A-Token-Header", AppContext.getClientContext().getAtoken());
				conn.setRequestProperty("R-Token-Header", AppContext.getClientContext().getRtoken());
			}
			conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
			// The body must be written first; getResponseCode inside read is what completes the
			// exchange.
			String reply = read(conn);
			// Headers are copied only after read succeeds, and not at all when headers is null.
			for (String name : SESSION_HEADERS) {
				if (headers != null && conn.getHeaderField(name) != null) {
					headers.put(name, conn.getHeaderField(name));
				}
			}
			return reply;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sends the params as multipart form data; a File value goes as a file part. */
	public static String postMultifiles(String url, Map<?, ?> params) {
		// A random UUID is used as the boundary so that it is unlikely to occur inside any part.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
				// A File is read wholly into memory and written as raw bytes; any other value is
				// written as its string form.
				if (entry.getValue() instanceof File) {
					File file = (File) entry.getValue();
					head.append("; filename=\"").append(file.getName())
							.append("\"\r\nContent-Type: application/octet-stream");
					out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
					out.write(readAll(new FileInputStream(file)));
				} else {
					out.write(head.append("\r\n\r\n").append(entry.getValue()).toString().getBytes("UTF-8"));
				}
				// CRLF ends each part before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The boundary followed by "--" closes the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect times out after 6 s and read after 20 s; the timeout throws, and the public
		// methods then return null.
		conn.setConnectTimeout(6 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// A non-200 status gives null without reading the body, which callers see the same as a
		// failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until read returns -1 at end of stream, then closes the stream itself.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
