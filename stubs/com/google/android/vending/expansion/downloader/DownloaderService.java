package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the APK-expansion downloader library's service (no download). Asked to continue,
 * it first checks the app's licence with Google Play's licence server, whose stand-in here always
 * refuses, and reports STATE_FAILED_UNLICENSED to the client.
 */
public abstract class DownloaderService extends Service {

	static final int MSG_CLIENT_UPDATED = 1;
	static final int MSG_CONTINUE_DOWNLOAD = 2;

	private Messenger client;

	final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CLIENT_UPDATED) {
				client = (Messenger) msg.obj;
			} else if (msg.what == MSG_CONTINUE_DOWNLOAD && client != null
					&& !licenceServerAllows(getPublicKey(), getSALT())) {
				DownloaderClientMarshaller.send(client, DownloaderClientMarshaller.MSG_STATE_CHANGED,
						IDownloaderClient.STATE_FAILED_UNLICENSED, null);
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/** Stand-in for Google Play's licence server: it always refuses. */
	private static boolean licenceServerAllows(String publicKey, byte[] salt) {
		return false;
	}
}
