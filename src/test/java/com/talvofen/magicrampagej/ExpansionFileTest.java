/*
 * Checks how the activity reports the APK expansion file through shared data: with no file on the
 * device, with a file of the expected size in place, and as downloader callbacks arrive. writes
 * returns every value a key took in order, so a whole sequence of states can be checked, not only
 * the last.
 */
package com.talvofen.magicrampagej;

import static com.talvofen.magicrampagej.MagicRampageActivity.SD_EXPANSION_FILE_DOWNLOAD_PROGRESS;
import static com.talvofen.magicrampagej.MagicRampageActivity.SD_EXPANSION_FILE_DOWNLOAD_STATE;
import static com.talvofen.magicrampagej.MagicRampageActivity.SD_EXPANSION_FILE_PATH;
import static com.talvofen.magicrampagej.MagicRampageActivity.SD_EXPANSION_FILE_STATE;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExpansionFileTest extends HostTest {

	@Test
	public void missingFileWaitsBehindTheLicenceCheck() {
		host.start(MagicRampageActivity.class);
		assertEquals(Arrays.asList("unknown", "not-downloaded", "lvl-check-required"), writes(SD_EXPANSION_FILE_STATE));
		assertEquals(Arrays.asList("waiting", "connected", "failed-unlicensed"), writes(SD_EXPANSION_FILE_DOWNLOAD_STATE));
	}

	@Test
	public void fileInPlaceIsDownloaded() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Builds the main expansion file's name for version 1 where the downloader helpers look,
		// then sets it to the expected length without writing data, which is enough for it to
		// count as downloaded.
		File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
		file.getParentFile().mkdirs();
		try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
			sparse.setLength(MagicRampageActivity.EXPANSION_MAIN_FILE_SIZE);
		}
		host.start(MagicRampageActivity.class);
		assertEquals("downloaded", shared(SD_EXPANSION_FILE_STATE));
		assertEquals(file.getPath(), shared(SD_EXPANSION_FILE_PATH));
		assertEquals("waiting", shared(SD_EXPANSION_FILE_DOWNLOAD_STATE));
	}

	@Test
	public void downloadCallbacksMapStatesAndWholePercents() {
		MagicRampageActivity activity = host.start(MagicRampageActivity.class);
		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals("downloading", shared(SD_EXPANSION_FILE_DOWNLOAD_STATE));
		// An unknown state code leaves the last state in place.
		activity.onDownloadStateChanged(-1);
		assertEquals("downloading", shared(SD_EXPANSION_FILE_DOWNLOAD_STATE));
		// 42314827 of 84629655 bytes is just under 50%, and 49 is expected, so the percentage is
		// cut to a whole number, not rounded.
		activity.onDownloadProgress(new DownloadProgressInfo(84629655L, 42314827L));
		assertEquals("49", shared(SD_EXPANSION_FILE_DOWNLOAD_PROGRESS));
		// Completion also marks the file itself as downloaded.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals("completed", shared(SD_EXPANSION_FILE_DOWNLOAD_STATE));
		assertEquals("downloaded", shared(SD_EXPANSION_FILE_STATE));
	}
}
