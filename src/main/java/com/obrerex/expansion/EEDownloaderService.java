package com.obrerex.expansion;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The game's download service for its APK expansion file. It gives the downloader library the
 * licence key and salt that the library checks the download's licence with.
 */
public class EEDownloaderService extends DownloaderService {

	// Placeholder: the app's Base64 licence key from its Google Play listing.
	private static final String BASE64_PUBLIC_KEY = "YOUR_LICENSE_KEY_FOR_THIS_APPLICATION";

	// Placeholder salt for the library's obfuscated licence cache.
	private static final byte[] SALT = new byte[] { 1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84 };

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}
}
