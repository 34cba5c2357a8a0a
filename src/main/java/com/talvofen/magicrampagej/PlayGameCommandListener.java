/*
 * Receives string commands from the native engine through execute and turns them into Google Play
 * Games calls: sign-in, sign-out, cloud slot sync, achievements, scores and the leaderboard and
 * achievement screens. Login status and player names are mirrored into GS2DJNI shared data, so the
 * engine can read them. When a screen is asked for while signed out, sign-in is started and the
 * request is queued in scheduledOperationsAfterLogin. onSignInSucceeded then runs the queue once
 * and clears it.
 */
package com.talvofen.magicrampagej;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obrerex.base.magicrampage.CloudDataManager;
import com.obrerex.base.magicrampage.PlayerPrizeChecker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.LinkedList;

import net.asantee.gs2d.GS2DJNI;
import net.asantee.gs2d.io.NativeCommandListener;

public class PlayGameCommandListener implements NativeCommandListener {
	
	public static String CMD_LOGIN = "login";
	public static String CMD_LOGOUT = "logout";
	public static String CMD_SYNC = "sync";
	public static String CMD_LOAD_SLOTS = "loadSlots";
	public static String CMD_UNLOCK_ACHIEVEMENT = "unlock";
	public static String CMD_SCORE = "score";
	public static String CMD_OPEN_LEADERBOARDS = "openLeaderboards";
	public static String CMD_OPEN_ACHIEVEMENTS = "openAchievements";
	
	
	public static String SD_STATUS = "com.obrerex.magicrampage.login.loggedIn";
	public static String SD_PLAYER_NAME = "com.obrerex.magicrampage.login.playerName";
	public static String SD_ACCOUNT_NAME = "com.obrerex.magicrampage.login.accountName";
	public static String SD_LOGIN_SYSTEM = "com.obrerex.magicrampage.login.loginSystem";
	
	/**
	 * Request codes passed to startActivityForResult, so results from the leaderboard and
	 * achievement screens can be told apart.
	 */
	public static int REQUEST_LEADERBOARD = 0xC0C0;
	public static int REQUEST_ACHIEVEMENTS = 0xC0C1;
	
	private MagicRampagePlayGameActivity activity;
	private CloudDataManager cloudDataManager;
	
	
	/**
	 * Selects which Play Games screen a queued StartGamesIntent opens.
	 */
	public enum GameIntent {
		ACHIEVEMENTS, ALL_LEADERBOARDS;
	}
	
	/**
	 * Filled only by execute while signed out, and emptied in onSignInSucceeded after each entry
	 * has run in the order it was added.
	 */
	public LinkedList<Runnable> scheduledOperationsAfterLogin = new LinkedList<Runnable>();

	protected PlayGameCommandListener(MagicRampagePlayGameActivity activity) {
		super();
		this.activity = activity;
		GS2DJNI.setSharedData_safe(SD_LOGIN_SYSTEM, MagicRampagePlayGameActivity.ARG_GOOGLE_SERVICE);
		cloudDataManager = new GoogleCloudDataManager(this, activity);
		// Runs at once, so the shared login entries hold either the current player or empty values
		// from the start.
		check();
	}
	
	
	public MagicRampagePlayGameActivity getActivity() {
		return activity;
	}


	public void onSignInFailed() {
		setupLogOutState();
	}

	/**
	 * Publishes the player before loading slots, and runs queued screen requests only after both.
	 */
	public void onSignInSucceeded() {
		setupLogInState();
		cloudDataManager.loadSlots();
		runScheduledLoginOperations();
	}
	
	private void runScheduledLoginOperations() {
		for(Runnable run: scheduledOperationsAfterLogin) {
			run.run();
		}
		scheduledOperationsAfterLogin.clear();
	}

	public boolean check() {
		if (activity.isSignedIn()) {
			setupLogInState();
			return true;
		} else {
			setupLogOutState();
			return false;
		}
	}

	private void setupLogInState() {
		// Status is set to "true" before the player lookup; if the lookup throws, it stays "true",
		// the names are not updated and the exception message is shown as a toast.
		setLoginSharedDataStatus(true);
		try {
			GoogleApiClient gApiClient = activity.getApiClient();
			Player currentPlayer = Games.Players.getCurrentPlayer(gApiClient);
			// Kept as "no-permission" unless GET_ACCOUNTS is granted, in which case the real
			// account name replaces it.
			String accountName = "no-permission";
			if(activity.checkCallingOrSelfPermission(android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
				accountName = Games.getCurrentAccountName(gApiClient);
			}
			setPlayerName(currentPlayer.getDisplayName(), accountName);
		} catch (Exception e) {
			Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void setupLogOutState() {
		setLoginSharedDataStatus(false);
		setPlayerName("", "");
	}

	private void setLoginSharedDataStatus(boolean status) {
		GS2DJNI.setSharedData_safe(SD_STATUS, status ? "true" : "false");
	}

	private void setPlayerName(String name, String accountName) {
		GS2DJNI.setSharedData_safe(SD_PLAYER_NAME, name);
		GS2DJNI.setSharedData_safe(SD_ACCOUNT_NAME, accountName);
		// Empty or null account names, as written on logout, skip the Crashlytics log and the
		// prize check. Any other value, including "no-permission", goes through.
		if((accountName != null) && (!accountName.equals(""))) {
			if(name != null) {
				Crashlytics.log(accountName + "/" + name);
			}
			new PlayerPrizeChecker(accountName);
		}
	}

	public String getPlayerNameFromSharedData() {
		return GS2DJNI.getSharedData(SD_PLAYER_NAME);
	}
	
	public static String getAccountNameFromSharedData() {
		return GS2DJNI.getSharedData(SD_ACCOUNT_NAME);
	}

	@Override
	public boolean execute(String command, String[] args) {
		// The command parameter is replaced by args[0], so args[0] must hold the command name and
		// later entries its arguments.
		command = args[0];
		// Login needs a second argument naming the Google service; any other service returns
		// false, so another listener can handle it.
		if((args.length >= 2) && (command.equals(CMD_LOGIN))) {
			if(args[1].equals(MagicRampagePlayGameActivity.ARG_GOOGLE_SERVICE)) {
				activity.beginUserInitiatedSignIn();
				return true;
			} else {
				return false;
			}
		}
		
		// Logout is handled whether or not a player is signed in.
		if(command.equals(CMD_LOGOUT)) {
			activity.signOut();
			setupLogOutState();
			return true;
		}
		
		if (activity.isSignedIn()) {
			
			if(command.equals(CMD_SYNC)) {
				// args[1] must be a decimal slot index; a non-numeric value makes parseInt throw
				// NumberFormatException.
				int slot = Integer.parseInt(args[1]);
				cloudDataManager.writeSharedDataToSlot(slot);
				return true;
			}
			
			if(command.equals(CMD_LOAD_SLOTS)) {
				cloudDataManager.loadSlots();
				return true;
			}
			
			if(command.equals(CMD_UNLOCK_ACHIEVEMENT)) {
				Games.Achievements.unlock(activity.getApiClient(), args[1]);
				return true;
			}
			
			if(command.equals(CMD_SCORE)) {
				String leaderboardId = args[1];
				// For example, args ["score", id, "1500"] submits 1500 to the leaderboard with
				// that id.
				long score = Long.parseLong(args[2]);
				Games.Leaderboards.submitScore(activity.getApiClient(), leaderboardId, score);
				return true;
			}

			if(command.equals(CMD_OPEN_LEADERBOARDS)) {
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(activity.getApiClient()), REQUEST_LEADERBOARD);
				return true;
			}
			
			if(command.equals(CMD_OPEN_ACHIEVEMENTS)) {
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getApiClient()), REQUEST_ACHIEVEMENTS);
				return true;
			}

		} else {
			// While signed out, the screen request is queued and opened by onSignInSucceeded. Each
			// call adds another entry, so repeated requests open the screen repeatedly.
			if(command.equals(CMD_OPEN_LEADERBOARDS)) {
				activity.beginUserInitiatedSignIn();
				scheduledOperationsAfterLogin.add(new StartGamesIntent(activity, GameIntent.ALL_LEADERBOARDS));
				return true;
			}
			
			if(command.equals(CMD_OPEN_ACHIEVEMENTS)) {
				activity.beginUserInitiatedSignIn();
				scheduledOperationsAfterLogin.add(new StartGamesIntent(activity, GameIntent.ACHIEVEMENTS));
				return true;
			}
		}

		// Reached for unknown commands and for sync, loadSlots, unlock and score while signed out;
		// those are dropped, not queued.
		return false;
	}
	
	/**
	 * Deferred screen request: it holds the activity and the screen to open, and fetches the
	 * intent only when run, after sign-in has completed.
	 */
	private class StartGamesIntent implements Runnable {

		private MagicRampagePlayGameActivity activity = null;
		private GameIntent gameIntent = null;
		
		public StartGamesIntent(MagicRampagePlayGameActivity activity, GameIntent gameIntent) {
			super();
			this.activity = activity;
			this.gameIntent = gameIntent;
		}

		@Override
		public void run() {
			int requestCode = 0;
			Intent intentToRun = null;
			switch(gameIntent) {
				case ACHIEVEMENTS :
					intentToRun = Games.Achievements.getAchievementsIntent(activity.getApiClient());
					requestCode = REQUEST_ACHIEVEMENTS;
					break;
				case ALL_LEADERBOARDS :
					intentToRun = Games.Leaderboards.getAllLeaderboardsIntent(activity.getApiClient());
					requestCode = REQUEST_LEADERBOARD;
					break;
			}
			activity.startActivityForResult(intentToRun, requestCode);
		}
		
		
	}

}
