/*
 * Drives Play Games sign-in, prizes, the newsletter, cloud save slots, achievements and
 * leaderboards through engine commands, with the server on loopback serving files from the test's
 * folder. Slots pass through shared data: SLOT0 holds the engine's copy of slot 0, STATUS0 its
 * load status and WARNINGS the warning for the player, while local.slot0 holds device data read
 * when the cloud has none.
 */
package com.talvofen.magicrampagej;

import static com.talvofen.magicrampagej.PlayGameCommandListener.SD_ACCOUNT_NAME;
import static com.talvofen.magicrampagej.PlayGameCommandListener.SD_PLAYER_NAME;
import static com.talvofen.magicrampagej.PlayGameCommandListener.SD_STATUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

import com.google.android.gms.games.Games;
import com.obrerex.base.magicrampage.CloudDataManager;

import net.asantee.gs2d.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PlayGamesTest extends HostTest {

	private static final String SLOT0 = "com.obrerex.magicrampage.login.slot0";
	private static final String STATUS0 = "com.obrerex.magicrampage.login.slotStatus0";
	private static final String WARNINGS = "com.obrerex.magicrampage.login.userWarnings";

	/**
	 * Puts content at a path under the served folder, so the server answers a request for that
	 * path with it.
	 */
	private void serve(String path, String content) throws Exception {
		File file = new File(served.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
	}

	/** Clears the app's record of slots kept in the game's cloud, as on a new install. */
	private void forgetCloudedSlots() {
		host.activity.getSharedPreferences("MagicRampageCloudPrefs", 0).edit().clear().commit();
	}

	private IntentForResult nextScreen() {
		return shadowOf(host.activity).getNextStartedActivityForResult();
	}

	@Test
	public void signInAndOutWithAScreenQueuedWhileSignedOut() {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).removeAllAccounts();
		host.start(MagicRampageActivity.class);
		host.run("openAchievements"); // no account: sign-in fails, the screen stays queued
		assertEquals("false", shared(SD_STATUS));
		assertNull(nextScreen());

		// Once an account exists, login connects, the player name is the account's part before the
		// at sign, and the queued screen is started with the achievements request code.
		shadowOf(accounts).addAccount(new Account(ACCOUNT, "com.google"));
		host.run("login google");
		assertEquals("true", shared(SD_STATUS));
		assertEquals("Player", shared(SD_PLAYER_NAME));
		assertEquals(ACCOUNT, shared(SD_ACCOUNT_NAME));
		assertEquals(PlayGameCommandListener.REQUEST_ACHIEVEMENTS, nextScreen().requestCode);

		host.run("logout");
		assertEquals("false", shared(SD_STATUS));
		assertEquals("", shared(SD_ACCOUNT_NAME));
		// Only google is accepted as a login system; executeCommandLine returns false for any
		// other.
		assertFalse(host.activity.executeCommandLine("login facebook"));
	}

	@Test
	public void prizesAreFetchedForTheHashOfTheLowerCasedAccount() throws Exception {
		// The file is served under the hash of the lower-cased account name; the capitals in
		// ACCOUNT check that case is dropped before hashing.
		serve("mr-prizes/98b685d39125766a07f431f97bfd5c734b56a6ed", "prize=coins:500");
		host.start(MagicRampageActivity.class);
		host.run("login google");
		assertEquals("prize=coins:500", shared("com.magicrampage.prizes.latest"));
	}

	@Test
	public void newsletterIsDownloadedAtStart() throws Exception {
		serve("mr-newsletter/latest", "<newsletter id=\"12\"/>");
		host.start(MagicRampageActivity.class);
		assertEquals("<newsletter id=\"12\"/>", shared("com.magicrampage.newsletter.latest"));
	}

	@Test
	public void syncPostsTheSlotAndWarnsOnAWrongAnswer() throws Exception {
		host.start(MagicRampageActivity.class);
		host.run("login google");
		host.run("set " + SLOT0 + " level=3;coins=120;EOF____");
		host.run("sync 0");
		// Reads the slot straight from the server, with the account URL-encoded (@ as %40) and
		// entry key snap-0 for slot 0.
		assertEquals("level=3;coins=120;EOF____",
				Util.request(GoogleCloudDataManager.CLOUD_URL, "tag=load&user=Player%40Example.com&entryKey=snap-0"));
		assertEquals("", shared(WARNINGS));

		// A second server on a free loopback port answers every request with -1; pointing the
		// engine at it makes the next sync see a wrong answer and set the unsaved-progress
		// warning.
		HttpServer wrong = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		wrong.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("-1".getBytes());
			exchange.close();
		});
		wrong.start();
		System.setProperty(Util.SERVER_PROPERTY, "http://127.0.0.1:" + wrong.getAddress().getPort());
		host.run("sync 0");
		wrong.stop(0);
		assertEquals("unsaved-progress-warning", shared(WARNINGS));
	}

	@Test
	public void slotsLoadFromTheCloudElseLocalDataElseTheStaleCopy() {
		host.start(MagicRampageActivity.class);
		host.run("set com.obrerex.magicrampage.local.slot0 level=1;EOF____");
		host.run("login google"); // new player: server "0", no Saved Games, no AppState, then local data
		assertEquals("level=1;EOF____", shared(SLOT0));
		assertEquals("loaded", shared(STATUS0));
		assertEquals("true", shared(CloudDataManager.SD_CLOUD_DATA_UPDATED));

		host.run("set " + SLOT0 + " level=5;EOF____");
		host.run("sync 0");
		host.run("set " + SLOT0 + " ");
		host.run("loadSlots");
		assertEquals("level=5;EOF____", shared(SLOT0));

		// With the server gone the load fails, and the copy last loaded is put back over the
		// engine's level=0, marked stale, with a warning.
		host.server.stop();
		host.run("set " + SLOT0 + " level=0");
		host.run("loadSlots");
		assertEquals("level=5;EOF____", shared(SLOT0));
		assertTrue(writes(STATUS0).contains("stale"));
		assertEquals("stale-data-warning", shared(WARNINGS));
	}

	@Test
	public void aBlankAnswerForASlotGivesTheStaleCopyAndAWarning() {
		host.start(MagicRampageActivity.class);
		host.run("login google");
		host.run("set " + SLOT0 + " ");
		host.run("sync 0"); // the server keeps a blank slot and answers it with an empty body
		// After the blank sync the server answers slot 0 with an empty body; the load falls back
		// to local data, still loaded but with a stale-data warning.
		host.run("set com.obrerex.magicrampage.local.slot0 level=4;EOF____");
		host.run("loadSlots");
		assertEquals("level=4;EOF____", shared(SLOT0));
		assertEquals("loaded", shared(STATUS0));
		assertEquals("stale-data-warning", shared(WARNINGS));

		host.run("set " + SLOT0 + " ");
		host.run("sync 0");
		// With the record cleared the slot no longer counts as kept in the cloud, and the empty
		// answer still ends as loaded.
		forgetCloudedSlots();
		host.run("loadSlots");
		assertEquals("loaded", shared(STATUS0));
	}

	@Test
	public void aSavedGameOpenedOfflineIsLoaded() {
		host.start(MagicRampageActivity.class);
		host.run("login google");
		// Creates snap-0 in Saved Games for this account, as another device would have, before the
		// network is taken away.
		Games.Snapshots.open(host.activity.getApiClient(), "snap-0", true); // saved from another device
		forgetCloudedSlots();
		shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.run("set com.obrerex.magicrampage.local.slot0 level=2;EOF____");
		host.run("loadSlots");
		assertEquals("level=2;EOF____", shared(SLOT0));
		assertEquals("loaded", shared(STATUS0));
	}

	@Test
	public void unlockIsRecordedAndTheAchievementsScreenStarted() {
		host.start(MagicRampageActivity.class);
		host.run("login google");
		host.run("unlock ACH_FIRST_BLOOD");
		host.run("openAchievements");
		IntentForResult screen = nextScreen();
		// The started screen carries the set of unlocked achievement ids in its unlocked extra, so
		// the unlock before it shows up there.
		assertEquals(0xC0C1, screen.requestCode);
		assertTrue(((java.util.Set<?>) screen.intent.getSerializableExtra("unlocked")).contains("ACH_FIRST_BLOOD"));
	}

	@Test
	public void scoreIsSubmittedAndTheLeaderboardsScreenStarted() {
		host.start(MagicRampageActivity.class);
		host.run("login google");
		host.run("score LB_ARENA 1500");
		host.run("openLeaderboards");
		IntentForResult screen = nextScreen();
		assertEquals(0xC0C0, screen.requestCode);
		// bestScores maps each leaderboard id to its best submitted score as a long.
		assertEquals(Collections.singletonMap("LB_ARENA", 1500L), screen.intent.getSerializableExtra("bestScores"));
	}
}
