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
		if (prefs.getBoolean("dontshowagain", false)) {
			return ;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(activity, editor);
			}
		}

		editor.commit();
	}

	public static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(activity);
		final String rateMessage = activity.getString(R.string.rate)+" "+activity.getString(R.string.app_name);
		dialog.setTitle(rateMessage);

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity);
		tv.setText(R.string.rate_asking);
		tv.setWidth(320);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(activity);
		b1.setText(rateMessage);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				FlurryAgent.logEvent("RATE_RATE_BUTTON_CLICKED");
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(activity);
		b2.setText(R.string.remind_later);
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				FlurryAgent.logEvent("RATE_REMIND_ME_LATER_BUTTON_CLICKED");
			}
		});
		ll.addView(b2);

		Button b3 = new Button(activity);
		b3.setText(R.string.no_thanks);
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
					FlurryAgent.logEvent("RATE_DONT_SHOW_AGAIN");
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();        
	}
}
