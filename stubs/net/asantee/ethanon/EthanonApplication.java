package net.asantee.ethanon;

import android.app.Application;

import net.asantee.gs2d.GS2DJNI;

/**
 * Stand-in for the native engine's application (not the engine): a new process starts the engine
 * with empty shared data.
 */
public class EthanonApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GS2DJNI.clearSharedData();
	}
}
