package com.google.android.vending.expansion.downloader;

/** Stand-in for the APK-expansion downloader library's progress (no download). */
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
