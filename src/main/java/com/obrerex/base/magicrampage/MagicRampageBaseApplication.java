/*
 * Application subclass that only defers to the engine application and defines a subplatform
 * shared-data key.
 */
package com.obrerex.base.magicrampage;

import net.asantee.ethanon.EthanonApplication;

public class MagicRampageBaseApplication extends EthanonApplication {
	
	public static String SD_SUBPLATFORM = "com.obrerex.subplatform";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
