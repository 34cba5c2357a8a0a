package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the APK-expansion downloader library's client (no download). */
public interface IDownloaderClient {
	/**
	 * Defines only some of the library's states; the library also has others, such as its paused
	 * states.
	 */
	int STATE_CONNECTING = 3;
	int STATE_DOWNLOADING = 4;
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED_FETCHING_URL = 16;
	int STATE_FAILED_SDCARD_FULL = 17;
	int STATE_FAILED_CANCELED = 18;
	int STATE_FAILED = 19;

	void onServiceConnected(Messenger m);
	void onDownloadStateChanged(int newState);
	void onDownloadProgress(DownloadProgressInfo progress);
}
