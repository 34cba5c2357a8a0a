/*
 * Variant of the main activity for TV. It renders at a fixed 1280x720 size, and after the base
 * onCreate it forces console mode and overrides the subplatform written there.
 */
package com.talvofen.magicrampagej;

import android.os.Bundle;

import com.obrerex.base.magicrampage.MagicRampageBaseActivity;
import com.obrerex.base.magicrampage.MagicRampageBaseApplication;

import net.asantee.gs2d.GL2JNIView;
import net.asantee.gs2d.GS2DJNI;

public class MagicRampageTVActivity extends MagicRampageActivity {

	public MagicRampageTVActivity() {
		super();
		// The fixed size is set in the constructor, before onCreate runs.
		setFixedSize(new GL2JNIView.Vector2(1280, 720));
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
    	GS2DJNI.setSharedData_safe(MagicRampageBaseActivity.SD_FORCE_CONSOLE_MODE, "true");
    	// Written after super.onCreate, so it replaces the subplatform value the parent activity
    	// stored.
    	GS2DJNI.setSharedData_safe(MagicRampageBaseApplication.SD_SUBPLATFORM, MagicRampagePlayGameActivity.ARG_GOOGLETV_SERVICE);
		
	}
	
}
