package net.asantee.gs2d;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;

/**
 * Stand-in for the native engine's helpers (not the engine): SHA-1 and real HTTP requests. The
 * system property SERVER_PROPERTY ("http://127.0.0.1:PORT") sends every request to that server
 * instead, keeping the URL's path.
 */
public class Util {

	public static final String SERVER_PROPERTY = "gs2d.server";

	private static final AtomicInteger PENDING = new AtomicInteger();

	public static String sha1Hash(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** POSTs the pairs as a form on a background thread; the answer goes to onResult. */
	public static void postData(Context context, final String url, List<NameValuePair> nameValuePairs,
			final ExceptionLogger exceptionLogger, final HttpPostResultListener listener) {
		final StringBuilder form = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(pair.getValue(), StandardCharsets.UTF_8));
		}
		inBackground(new Runnable() {
			public void run() {
				String result;
				try {
					result = request(url, form.toString());
				} catch (Exception e) {
					exceptionLogger.logException(e);
					listener.onError(e);
					return;
				}
				listener.onResult(result);
			}
		});
	}

	/** A GET when form is null, else a form POST; an HTTP error status throws. */
	public static String request(String url, String form) throws IOException {
		PENDING.incrementAndGet();
		try {
			String server = System.getProperty(SERVER_PROPERTY);
			if (server != null) {
				url = server + new URL(url).getFile();
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			PENDING.decrementAndGet();
		}
	}

	/** Runs work on a new thread, counted in pendingRequests() until it ends. */
	public static void inBackground(final Runnable work) {
		PENDING.incrementAndGet();
		new Thread(new Runnable() {
			public void run() {
				try {
					work.run();
				} finally {
					PENDING.decrementAndGet();
				}
			}
		}).start();
	}

	/** Requests and background work not yet ended, for a host that waits for them. */
	public static int pendingRequests() {
		return PENDING.get();
	}
}
