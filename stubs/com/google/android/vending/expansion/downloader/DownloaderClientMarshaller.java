package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;

/**
 * Stand-in for the APK-expansion downloader library's client side (no download). Without the
 * main file of the app's version, the service must first check the licence (LVL_CHECK_REQUIRED).
 */
public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	static final int MSG_STATE_CHANGED = 10;

	/**
	 * Starts no service and ignores notificationClient and serviceClass, unlike the library, which
	 * starts the download service when a download is needed.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
		return new File(Helpers.generateSaveFileName(context, fileName)).exists() ? NO_DOWNLOAD_REQUIRED : LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		final Messenger clientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_STATE_CHANGED) {
					client.onDownloadStateChanged(msg.arg1);
				}
			}
		});
		return new IStub() {
			public Messenger getMessenger() {
				return clientMessenger;
			}

			public void connect(Context c) {
				final DownloaderService service;
				try {
					// Builds the service by reflection instead of binding to it, so nothing calls
					// its onCreate or gives it a context.
					service = (DownloaderService) serviceClass.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						client.onServiceConnected(service.messenger);
					}
				});
			}

			public void disconnect(Context c) {
			}
		};
	}

	static void send(Messenger to, int what, int arg1, Object obj) {
		try {
			to.send(Message.obtain(null, what, arg1, 0, obj));
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}
}
