package com.google.android.gms.games.snapshot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games' Saved Games (not the service): snapshots kept in memory per account;
 * opening a missing one answers 4000 (not found) unless asked to create it. With no connected
 * network it answers 3 (stale data) with the kept snapshot, or 4 (no data).
 */
public class Snapshots {

	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
	public static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;

	private static final Map<String, Snapshot> SAVED = new ConcurrentHashMap<String, Snapshot>();

	public static class OpenSnapshotResult {
		private final Status status;
		private final Snapshot snapshot;

		OpenSnapshotResult(int statusCode, Snapshot snapshot) {
			this.status = new Status(statusCode);
			this.snapshot = snapshot;
		}

		public Status getStatus() {
			return status;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public String getConflictId() {
			return null;
		}

		public Snapshot getConflictingSnapshot() {
			return null;
		}
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
		String key = client.getAccountName() + "/" + fileName;
		if (createIfNotFound && !SAVED.containsKey(key)) {
			SAVED.put(key, new Snapshot(new byte[0]));
		}
		Snapshot snapshot = SAVED.get(key);
		NetworkInfo network = ((ConnectivityManager) client.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		int status = network != null && network.isConnected() ? (snapshot == null ? STATUS_SNAPSHOT_NOT_FOUND : 0)
				: (snapshot == null ? STATUS_NETWORK_ERROR_NO_DATA : STATUS_NETWORK_ERROR_STALE_DATA);
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(status, snapshot));
	}

	/** Nothing to release: the contents handed out are copies. */
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(0, snapshot));
	}
}
