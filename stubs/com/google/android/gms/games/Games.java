package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games services (not the service): the player is the signed-in account, named
 * by its part before '@'; unlocks and best scores are kept in memory per account, and the two
 * screens are intents that carry them.
 */
public final class Games {

	public static final Api<Void> API = new Api<Void>();
	public static final PlayersApi Players = new PlayersApi();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final Snapshots Snapshots = new Snapshots();

	private static final Map<String, Set<String>> UNLOCKED = new ConcurrentHashMap<String, Set<String>>();
	private static final Map<String, Map<String, Long>> BEST_SCORES = new ConcurrentHashMap<String, Map<String, Long>>();

	public static String getCurrentAccountName(GoogleApiClient client) {
		return client.getAccountName();
	}

	public static PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(0));
	}

	public static final class PlayersApi {
		public Player getCurrentPlayer(GoogleApiClient client) {
			final String name = client.getAccountName().split("@")[0];
			return new Player() {
				public String getDisplayName() {
					return name;
				}
			};
		}
	}

	public static final class AchievementsApi {
		public synchronized void unlock(GoogleApiClient client, String id) {
			if (!UNLOCKED.containsKey(client.getAccountName())) {
				UNLOCKED.put(client.getAccountName(), new TreeSet<String>());
			}
			UNLOCKED.get(client.getAccountName()).add(id);
		}

		public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
			Set<String> unlocked = UNLOCKED.get(client.getAccountName());
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
				.putExtra("unlocked", new TreeSet<String>(unlocked == null ? new TreeSet<String>() : unlocked));
		}
	}

	public static final class LeaderboardsApi {
		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!BEST_SCORES.containsKey(client.getAccountName())) {
				BEST_SCORES.put(client.getAccountName(), new TreeMap<String, Long>());
			}
			Map<String, Long> scores = BEST_SCORES.get(client.getAccountName());
			Long best = scores.get(leaderboardId);
			scores.put(leaderboardId, best == null ? score : Math.max(best, score));
		}

		public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			Map<String, Long> scores = BEST_SCORES.get(client.getAccountName());
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS")
				.putExtra("bestScores", new TreeMap<String, Long>(scores == null ? new TreeMap<String, Long>() : scores));
		}
	}
}
