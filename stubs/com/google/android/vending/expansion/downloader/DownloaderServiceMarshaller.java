package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the APK-expansion downloader library's service proxy (no download). */
public class DownloaderServiceMarshaller {

	public static IDownloaderService CreateProxy(final Messenger msg) {
		// Unlike the library's proxy, this one cannot pause, abort or set flags.
		return new IDownloaderService() {
			public void onClientUpdated(Messenger clientMessenger) {
				DownloaderClientMarshaller.send(msg, DownloaderService.MSG_CLIENT_UPDATED, 0, clientMessenger);
			}

			public void requestContinueDownload() {
				DownloaderClientMarshaller.send(msg, DownloaderService.MSG_CONTINUE_DOWNLOAD, 0, null);
			}
		};
	}
}
