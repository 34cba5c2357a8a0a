/*
 * Handles engine command lines whose first token is "flurry" by logging an analytics event, and
 * passes every other command on by returning false.
 */
package com.obrerex.base.magicrampage;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import net.asantee.gs2d.io.NativeCommandListener;

public class EventCommandListener implements NativeCommandListener {

	public static String CMD_LOG_EVENT = "flurry";

	@Override
	public boolean execute(String commandLine, String[] commandLinePieces) {
		String command = commandLinePieces[0];
		if (command.equals(CMD_LOG_EVENT)) {
			flurryEvent(commandLinePieces);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The pieces are read as: piece 1 is the event name, and each later piece is a "key:value"
	 * pair. For example, "flurry level_end stage:3" logs level_end with {stage=3}. With no pairs,
	 * the event is logged without parameters.
	 */
	private void flurryEvent(String[] commandLinePieces) {
		if (commandLinePieces.length > 2) {
			Map<String, String> dict = new HashMap<String, String>();
			for (int i = 2; i < commandLinePieces.length; i++) {
				String[] arg = commandLinePieces[i].split(":");
				dict.put(arg[0], arg[1]);
			}
			FlurryAgent.logEvent(commandLinePieces[1], dict);
		} else {
			FlurryAgent.logEvent(commandLinePieces[1]);
		}
	}
}
