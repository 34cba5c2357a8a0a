package net.asantee.ethanon;

import java.io.IOException;

import net.asantee.gs2d.Util;

/**
 * Stand-in for the native engine's GET helpers (not the engine): real requests, through Util.
 */
public class Utils {

	public interface GetRequestListener {
		void onSuccess(String result);
		void onFailure(Exception e);
	}

	public static String executeGetRequest(String url) throws IOException {
		return Util.request(url, null);
	}

	public static void executeAsyncGetRequest(final String url, final GetRequestListener listener) {
		Util.inBackground(new Runnable() {
			public void run() {
				String result;
				try {
					result = executeGetRequest(url);
				} catch (Exception e) {
					listener.onFailure(e);
					return;
				}
				listener.onSuccess(result);
			}
		});
	}
}
