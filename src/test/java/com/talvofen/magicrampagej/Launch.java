/*
 * Runs the app by hand from a script rather than as a check. It starts the chosen activity in a
 * Host, then plays each non-blank line of the script file. After the start, after each line and
 * after the final stop, it prints what appeared since the last report, while log output goes
 * straight to standard output.
 */
package com.talvofen.magicrampagej;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not part of the test run): mvn -q test -Dtest=Launch -Dscript=FILE [-Dactivity=tv]
 * [-Daccount=NAME] [-Dserved=FOLDER]. Plays FILE's lines in the running app; prints the log and
 * each activity started, toast and dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * How many toasts and dialogs have been printed so far, so each report prints only new ones.
	 */
	private int toasts, dialogs;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Host host = new Host(System.getProperty("account", "player@example.com"), new File(System.getProperty("served", "example/served")));
		host.start("tv".equals(System.getProperty("activity")) ? MagicRampageTVActivity.class : MagicRampageActivity.class);
		report(host);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line);
				host.run(line);
				report(host);
			}
		}
		System.out.println("> (stop)");
		host.stop();
		report(host);
		host.server.stop();
	}

	private void report(Host host) {
		IntentForResult started;
		// Taking each started activity removes it from the shadow's queue, so none is printed
		// twice.
		while ((started = shadowOf(host.activity).getNextStartedActivityForResult()) != null) {
			System.out.println("* activity started: " + started.intent + " data " + started.intent.getData()
					+ " extras " + started.intent.getExtras() + " request code " + started.requestCode);
		}
		for (; toasts < ShadowToast.shownToastCount(); toasts++) {
			System.out.println("* toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
			System.out.println("* dialog: " + shadowOf(dialog).getTitle());
		}
	}
}
