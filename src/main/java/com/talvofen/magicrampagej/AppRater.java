/*
 * Counts app launches in the private "apprater" preferences. Once at least 14 launches have
 * happened and 7 days have passed since the first recorded launch, it shows a dialog with rate,
 * remind-later and no-thanks buttons. appLaunched passes its preference editor to showRateDialog,
 * so choosing no thanks sets the flag that makes every later appLaunched return at once. Button
 * presses are logged as Flurry events.
 */
package com.talvofen.magicrampagej;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 7;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 14;//Min number of launches

	protected static void appLaunched(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		// Once the user has chosen no thanks, launches are no longer counted and the dialog never
		// appears again.
		if (prefs.getBoolean("dontshowagain", false)) {
			return ;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first-launch time is stored yet, so the current time is recorded on the
		// first counted launch.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Seven days is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. Both
			// conditions must hold, so a 14th launch on day 3 shows nothing. Remind later leaves
			// the counters untouched, so the dialog reappears on every following launch once both
			// thresholds are met.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(activity, editor);
			}
		}

		// showRateDialog returns before any button is pressed, so the counter and first-launch
		// time are committed while the dialog is still open.
		editor.commit();
	}

	/**
	 * Builds the dialog in code rather than from a layout resource. When the editor is null, no
	 * thanks only dismisses the dialog and stores nothing.
	 */
	public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(activity);
		final String rateMessage = activity.getString(R.string.rate)+" "+activity.getString(R.string.app_name);
		dialog.setTitle(rateMessage);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView messageView = new TextView(activity);
		messageView.setText(R.string.rate_asking);
		messageView.setWidth(320);
		messageView.setPadding(4, 0, 4, 10);
		layout.addView(messageView);

		Button rateButton = new Button(activity);
		rateButton.setText(rateMessage);
		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the app's store page through a market: URI built from the package name.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				FlurryAgent.logEvent("RATE_RATE_BUTTON_CLICKED");
				dialog.dismiss();
			}
		});
		layout.addView(rateButton);

		Button remindLaterButton = new Button(activity);
		remindLaterButton.setText(R.string.remind_later);
		remindLaterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				FlurryAgent.logEvent("RATE_REMIND_ME_LATER_BUTTON_CLICKED");
			}
		});
		layout.addView(remindLaterButton);

		Button noThanksButton = new Button(activity);
		noThanksButton.setText(R.string.no_thanks);
		noThanksButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
					FlurryAgent.logEvent("RATE_DONT_SHOW_AGAIN");
				}
				dialog.dismiss();
			}
		});
		layout.addView(noThanksButton);

		dialog.setContentView(layout);
		dialog.show();        
	}
}
