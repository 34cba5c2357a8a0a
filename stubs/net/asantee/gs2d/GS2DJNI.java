package net.asantee.gs2d;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native engine's shared data (not the engine): the key-value store that scripts
 * and Java read and write. Thread-safe; a key never set reads "".
 */
public class GS2DJNI {

	private static final Map<String, String> SHARED_DATA = new ConcurrentHashMap<String, String>();

	public static void setSharedData(String key, String value) {
		Log.d("GS2DJNI", key + " = " + value);
		SHARED_DATA.put(key, value);
	}

	public static void setSharedData_safe(String key, String value) {
		setSharedData(key, value);
	}

	public static String getSharedData(String key) {
		String value = SHARED_DATA.get(key);
		return value == null ? "" : value;
	}

	public static void clearSharedData() {
		SHARED_DATA.clear();
	}
}
