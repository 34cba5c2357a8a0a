/*
 * Checks the game activities end to end in a Robolectric host. Each test starts a phone or TV
 * activity, plays engine command lines or restarts through the host, then reads back shared data,
 * SDK log lines, started intents, dialogs and toasts. A restart stops and destroys the activity
 * and creates a new one, which is how the tests count launches and see settings that apply only on
 * creation.
 */
package com.talvofen.magicrampagej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends HostTest {

	private static final String IMMERSIVE = "com.obrerex.magicrampage.system.immersive";
	private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void phoneStartSetsUpTheEngineAndServices() {
		host.start(MagicRampageActivity.class);
		assertEquals("true", shared("com.obrerex.magicrampage.forceIAP"));
		assertEquals("google", shared("com.obrerex.subplatform"));
		assertEquals("google", shared(PlayGameCommandListener.SD_LOGIN_SYSTEM));
		assertEquals("false", shared(PlayGameCommandListener.SD_STATUS));
		assertEquals(1, logged("Crashlytics", "started"));
		assertEquals(1, logged("Flurry", "session started"));
		host.stop();
		assertEquals(1, logged("Flurry", "session ended"));
	}

	@Test
	public void tvStartHandsTheFixedSizeAndConsoleMode() {
		host.start(MagicRampageTVActivity.class);
		assertEquals("true", shared("com.obrerex.magicrampage.forceConsoleMode"));
		assertEquals("googletv", shared("com.obrerex.subplatform"));
		assertEquals(1, logged("GS2D", "fixed size 1280x720"));
	}

	@Test
	public void interstitialIsShownOnceReceivedAndOtherAdsIgnored() {
		MagicRampageActivity activity = host.start(MagicRampageActivity.class);
		assertEquals(1, logged("Ads", "interstitial"));
		// An ad from another unit reaching the listener must not be shown, so the count stays at
		// the one logged when the activity's own ad arrived.
		activity.onReceiveAd(new InterstitialAd(activity, "other"));
		assertEquals(1, logged("Ads", "interstitial"));
	}

	@Test
	public void ratePromptWaitsForLaunchesAndDaysThenFollowsItsButtons() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// The starts below give 13 launches at 8 days (no prompt), 14 at 6 days (no prompt) and 15
		// at 8 days (prompt), so both a launch count and a day count must be reached.
		prefs.edit().putLong("launch_count", 12).putLong("date_firstlaunch", System.currentTimeMillis() - 8 * DAY).commit();
		host.start(MagicRampageActivity.class); // 13th launch
		assertNull(ShadowDialog.getLatestDialog());
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * DAY).commit();
		host.run("restart"); // 14th launch, 6 days
		assertNull(ShadowDialog.getLatestDialog());
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 8 * DAY).commit();

		// The prompt comes back on the next restart after rate and after later; only no thanks
		// stops it, so the final restart adds none and three dialogs were shown in all.
		host.run("restart");
		click(0);
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.talvofen.magicrampagej", store.getDataString());
		host.run("restart");
		click(1);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		host.run("restart");
		click(2);
		host.run("restart");
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	/** Clicks the rate dialog's button (0: rate, 1: later, 2: no thanks); the dialog closes. */
	private static void click(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Child 0 of this group is not a button, so button n sits at index n + 1.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(button + 1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void analyticsEventsCarryTheirParameters() {
		host.start(MagicRampageActivity.class);
		// Each word after the event name is a key:value pair that becomes one event parameter.
		host.run("flurry level_end score:10 stars:3");
		host.run("flurry menu_open");
		assertEquals(1, logged("Flurry", "event level_end {score=10, stars=3}"));
		assertEquals(1, logged("Flurry", "event menu_open"));
	}

	@Test
	public void immersiveModeTakesEffectOnTheNextCreation() {
		host.start(MagicRampageActivity.class);
		assertEquals("", shared(IMMERSIVE));
		host.run("set com.obrerex.magicrampage.system.immersiveRequest true");
		// The toggle stores the request in the app's preferences and shows a toast, but the bars
		// stay visible until the activity is created again.
		host.run("toggle_emissive");
		assertEquals("true", host.activity.getSharedPreferences(host.activity.getPackageName(), 0).getString(IMMERSIVE, ""));
		assertEquals(host.activity.getString(R.string.immersive_toggle_message), ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.activity.getWindow().getDecorView().getSystemUiVisibility() & HIDDEN_BARS);

		host.run("restart");
		View decor = host.activity.getWindow().getDecorView();
		assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);
		assertEquals("true", shared(IMMERSIVE));
		// Clearing the flags by hand stands for the system showing the bars; the activity hides
		// them again on the visibility change.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);
	}

	@Test
	public void openUrlStartsAViewIntent() {
		host.start(MagicRampageActivity.class);
		host.run("open_url https://www.example.com/news");
		Intent view = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.example.com/news", view.getDataString());
	}

	@Test
	public void scriptExceptionsAreReportedOnceOnStop() {
		host.start(MagicRampageActivity.class);
		// A pending script error in shared data is reported when the activity stops, wrapped in a
		// RuntimeException, and the key is cleared so the later stop reports nothing new.
		host.run("set com.obrerex.scriptExceptions Script error at line 12");
		host.run("restart");
		assertEquals(1, logged("Crashlytics", "logException: java.lang.RuntimeException: AngelScript exception found:\nScript error at line 12"));
		assertEquals("", shared("com.obrerex.scriptExceptions"));
		host.stop();
		assertEquals(1, logged("Crashlytics", "logException"));
	}
}
