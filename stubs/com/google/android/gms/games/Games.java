package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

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

	/**
	 * Signs nothing out and always answers status 0, unlike Play Games, which ends the session on
	 * the service.
	 */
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
		public void unlock(GoogleApiClient client, String id) {
			UNLOCKED.computeIfAbsent(client.getAccountName(), name -> new ConcurrentSkipListSet<String>()).add(id);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
				.putExtra("unlocked", new TreeSet<String>(UNLOCKED.getOrDefault(client.getAccountName(), Collections.<String>emptySet())));
		}
	}

	public static final class LeaderboardsApi {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Keeps the larger score for each leaderboard, whereas Play Games follows each
			// leaderboard's own order, in which a lower score can be better.
			BEST_SCORES.computeIfAbsent(client.getAccountName(), name -> new ConcurrentHashMap<String, Long>())
				.merge(leaderboardId, score, Math::max);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS")
				.putExtra("bestScores", new TreeMap<String, Long>(BEST_SCORES.getOrDefault(client.getAccountName(), Collections.<String, Long>emptyMap())));
		}
	}
}
