/*
 * Opens links on request from the engine: for the open_url command it starts a view intent for the
 * command's argument and returns true; any other command returns false as not handled.
 */
package com.obrerex.base.magicrampage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.asantee.gs2d.io.NativeCommandListener;

public class ExternalLinkCommandListener implements NativeCommandListener {

	public static String CMD_OPEN_URL = "open_url";

	private Activity activity;

	public ExternalLinkCommandListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * "open_url URL" opens the URL in whatever app views it.
	 */
	@Override
	public boolean execute(String commandLine, String[] commandLinePieces) {
		// Piece 0 is the command name; open_url takes the URL as piece 1.
		String command = commandLinePieces[0];
		if (command.equals(CMD_OPEN_URL)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(commandLinePieces[1])));
			return true;
		} else {
			return false;
		}
	}
}
