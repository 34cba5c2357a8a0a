package com.talvofen.magicrampagej;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import net.asantee.gs2d.GS2DJNI;
import net.asantee.gs2d.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;

/**
 * The app in its host, as the start and the tests run it: the game's server stand-in on loopback
 * with the engine pointed at it, one Google account on the device, the activity through its real
 * lifecycle, and script lines played as the engine's scripts would.
 */
public class Host {

	public final GameServer server;
	public MagicRampageActivity activity;
	private Class<? extends MagicRampageActivity> type;
	private ActivityController<? extends MagicRampageActivity> controller;

	public Host(String account, File servedFolder) throws IOException {
		server = new GameServer(servedFolder, URI.create(GoogleCloudDataManager.CLOUD_URL).getPath());
		System.setProperty(Util.SERVER_PROPERTY, server.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
	}

	public MagicRampageActivity start(Class<? extends MagicRampageActivity> type) {
		this.type = type;
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
		controller.windowFocusChanged(true);
		settle();
		return activity;
	}

	public void stop() {
		controller.pause().stop();
		settle();
	}

	/** "set KEY VALUE" writes shared data, "restart" makes a new activity, else a command line. */
	public void run(String line) {
		if (line.startsWith("set ")) {
			String[] pieces = line.split(" ", 3);
			GS2DJNI.setSharedData(pieces[1], pieces.length > 2 ? pieces[2] : "");
		} else if (line.equals("restart")) {
			stop();
			controller.destroy();
			start(type);
		} else {
			activity.executeCommandLine(line);
		}
		settle();
	}

	/** Lets main-thread work and background requests finish. */
	public void settle() {
		for (int quiet = 0, i = 0; quiet < 4 && i < 400; i++) {
			shadowMainLooper().idle();
			quiet = (Util.pendingRequests() == 0 && shadowMainLooper().isIdle()) ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
