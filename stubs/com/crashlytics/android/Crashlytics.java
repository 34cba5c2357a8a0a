package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Crashlytics SDK: writes what it is given to the Android log. */
public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void start(Context context) {
		Log.i(TAG, "started for " + context.getPackageName());
	}

	public static void log(String msg) {
		Log.i(TAG, "log: " + msg);
	}

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logException: " + throwable);
	}
}
