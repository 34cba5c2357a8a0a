/*
 * Base game activity that adds analytics sessions, an optional newsletter download, engine command
 * listeners and a KitKat immersive-mode setting. The immersive choice is read from app preferences
 * once in onCreate and kept in a static field. Focus changes and system UI visibility changes use
 * that field to reapply fullscreen flags. A "toggle_emissive" command only writes the preference,
 * so the new choice takes effect after the next onCreate. onStop ends the analytics session and
 * reports any script exceptions the engine stored in shared data.
 */
package com.obrerex.base.magicrampage;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

import net.asantee.ethanon.EthanonActivity;
import net.asantee.gs2d.ExceptionLogger;
import net.asantee.gs2d.GS2DActivity;
import net.asantee.gs2d.GS2DJNI;
import net.asantee.gs2d.io.NativeCommandListener;

public class MagicRampageBaseActivity extends EthanonActivity implements NativeCommandListener {

	private static final String SCRIPT_EXCEPTION_LOG_SHARED_DATA_KEY = "com.obrerex.scriptExceptions";
	private static final String IMMERSIVE_TOGGLE_SHARED_PREF = "com.obrerex.magicrampage.system.immersive";
	
	private EventCommandListener eventCommandListener;
	private String newsletterUrl;

	protected NewsletterDownloader newsletterDownloader;

	/**
	 * Static so that the nested visibility listener and the static accessor see the value captured
	 * at the last onCreate.
	 */
	private static boolean immersiveModeEnabledOnCreate = false;
	
	public static final String SD_FORCE_CONSOLE_MODE = "com.obrerex.magicrampage.forceConsoleMode";
	public static final String SD_FORCE_IAP = "com.obrerex.magicrampage.forceIAP";
	public static final String SD_PLAYER_ID = "com.obrerex.magicrampage.playerId";
	
	public static final String ARG_REQUEST_WAITING = "waiting";
	public static final String ARG_REQUEST_SUCCESS = "success";
	public static final String ARG_REQUEST_FAILED = "failed";
	
	public static final String CD_TRANSACTION_STATUS_PREFIX = "com.obrerex.transactionstatus.";
	public static final String CD_TRANSACTION_MESSAGE_PREFIX = "com.obrerex.transactionmessage.";
	
	public MagicRampageBaseActivity(String expansionPathKey, ExceptionLogger exceptionLogger, String newsletterUrl) {
		super(expansionPathKey, exceptionLogger);
		this.newsletterUrl = newsletterUrl;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preference is read before super.onCreate, so the engine can see the
		// "immersiveAvailable" flag during its own startup. The visibility listener is only
		// installed when immersive mode is on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immersiveModeEnabledOnCreate = isImmersiveModeEnabled();
			GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.system.immersiveAvailable", "true");
			if (wasImmersiveModeEnabledOnCreate()) {
				setVisibilityChangeListener();
			}
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		setFixedFrameRate(0);
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// An empty URL turns the newsletter off, and newsletterDownloader stays null in that case.
		if (!newsletterUrl.equals("")) {
			newsletterDownloader = new NewsletterDownloader(newsletterUrl);
		}
		
		eventCommandListener = new EventCommandListener();
		insertCommandListener(eventCommandListener);
		
		// The activity registers itself so that its execute method receives the "toggle_emissive"
		// command.
		insertCommandListener(this); // listen self for immersive mode toggling
		insertCommandListener(new ExternalLinkCommandListener(this));
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setVisibilityChangeListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
			(new OnSystemUiVisibilityChangeListener(MagicRampageBaseActivity.this));
	}
	
	private static void setImmersiveModeFlag(boolean mode) { 
		GS2DJNI.setSharedData_safe("com.obrerex.magicrampage.system.immersive", mode ? "true" : "false");
	}
	
	/**
	 * When immersive mode is active, the base dimming is skipped, because setImmersiveMode already
	 * hides the navigation bar.
	 */
	@Override
	public void dimNavigationBar() {
		if (!wasImmersiveModeEnabledOnCreate()) {
			super.dimNavigationBar();
		}
	}
	
	/**
	 * Persists the choice with commit(), which writes synchronously before the toast is shown. It
	 * does not change immersiveModeEnabledOnCreate.
	 */
	private void setImmersiveModeEnabled (boolean enabled) {
		final String prefStr = enabled ? "true" : "false";
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		prefs.edit().putString(IMMERSIVE_TOGGLE_SHARED_PREF, prefStr).commit();
	}
	
	public static boolean wasImmersiveModeEnabledOnCreate() {
		return immersiveModeEnabledOnCreate;
	}
	
	/**
	 * A missing preference reads as "", so immersive mode is off by default.
	 */
	private boolean isImmersiveModeEnabled() {
		SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		String prefValue = prefs.getString(IMMERSIVE_TOGGLE_SHARED_PREF, "");
		return prefValue.equals("true");
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setImmersiveMode() {
		if (wasImmersiveModeEnabledOnCreate()) {
			// Hide the nav bar and status bar
			setImmersiveModeFlag(true);
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				// Sticky immersive, hidden bars will be slightly translucent
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fullscreen flags are cleared when the window loses focus, so they are reapplied each
		// time focus returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			setImmersiveMode();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class OnSystemUiVisibilityChangeListener implements View.OnSystemUiVisibilityChangeListener {
		
		private MagicRampageBaseActivity activity;
		
		public OnSystemUiVisibilityChangeListener(MagicRampageBaseActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			// Re-enter immersive mode once the status bar shows up again
			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				activity.setImmersiveMode();
			}
		}
	}
	
	/**
	 * Reads and then empties the engine's exception log. Each batch of text is reported once,
	 * wrapped in a RuntimeException.
	 */
	private void verifyScriptExceptionLog() {
		final String scriptExceptions = GS2DJNI.getSharedData(SCRIPT_EXCEPTION_LOG_SHARED_DATA_KEY);
		GS2DJNI.setSharedData_safe(SCRIPT_EXCEPTION_LOG_SHARED_DATA_KEY, "");
		if (!scriptExceptions.equals("")) {
			GS2DActivity.logException(new RuntimeException("AngelScript exception found:\n" + scriptExceptions));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		verifyScriptExceptionLog();
	}

	@Override
	public boolean execute(String commandLine, String[] commandLinePieces) {
		if (commandLine.equals("toggle_emissive")) {
			// The requested state comes from the "immersiveRequest" shared data key. Only the
			// exact string "true" enables it.
			setImmersiveModeEnabled(GS2DJNI.getSharedData("com.obrerex.magicrampage.system.immersiveRequest").equals("true"));
			toast(getString(R.string.immersive_toggle_message), this);
			return true;
		}
		return false;
	}
}
