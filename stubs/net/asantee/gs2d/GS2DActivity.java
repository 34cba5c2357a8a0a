package net.asantee.gs2d;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.asantee.gs2d.io.NativeCommandListener;

/**
 * Stand-in for the native engine's activity (not the engine): no renderer, a blank view where the
 * game would draw. Scripts' command lines reach executeCommandLine, which splits them on spaces
 * and hands them to the registered listeners until one returns true.
 */
public class GS2DActivity extends Activity {

	protected static final String TAG = "GS2D";

	private static ExceptionLogger exceptionLogger;

	private final List<NativeCommandListener> commandListeners = new CopyOnWriteArrayList<NativeCommandListener>();
	private GL2JNIView.Vector2 fixedSize;

	public GS2DActivity(ExceptionLogger exceptionLogger) {
		GS2DActivity.exceptionLogger = exceptionLogger;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
		if (fixedSize != null) {
			Log.d(TAG, "fixed size " + (int) fixedSize.x + "x" + (int) fixedSize.y);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		dimNavigationBar();
	}

	public void dimNavigationBar() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	public void insertCommandListener(NativeCommandListener listener) {
		commandListeners.add(listener);
	}

	public boolean executeCommandLine(String commandLine) {
		String[] pieces = commandLine.split(" ");
		for (NativeCommandListener listener : commandListeners) {
			if (listener.execute(commandLine, pieces)) {
				return true;
			}
		}
		Log.d(TAG, "no listener took: " + commandLine);
		return false;
	}

	public void setFixedFrameRate(int frameRate) {
		Log.d(TAG, "fixed frame rate " + frameRate);
	}

	public void setFixedSize(GL2JNIView.Vector2 size) {
		fixedSize = size;
	}

	public static void toast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void logException(Throwable ex) {
		exceptionLogger.logException(ex);
	}
}
