package net.asantee.ethanon;

import android.util.Log;

import net.asantee.gs2d.ExceptionLogger;
import net.asantee.gs2d.GS2DActivity;
import net.asantee.gs2d.GS2DJNI;

/**
 * Stand-in for the native engine's activity (not the engine): the engine reads the expansion
 * file's path from the shared data under expansionPathKey when it resumes.
 */
public class EthanonActivity extends GS2DActivity {

	private final String expansionPathKey;

	public EthanonActivity(String expansionPathKey, ExceptionLogger exceptionLogger) {
		super(exceptionLogger);
		this.expansionPathKey = expansionPathKey;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "expansion file: " + GS2DJNI.getSharedData(expansionPathKey));
	}
}
