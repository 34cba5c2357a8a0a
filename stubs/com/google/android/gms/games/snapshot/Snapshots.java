package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games' Saved Games (not the service): snapshots kept in memory per account;
 * opening a missing one answers 4000 (not found) unless asked to create it.
 */
public class Snapshots {

	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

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
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(snapshot == null ? STATUS_SNAPSHOT_NOT_FOUND : 0, snapshot));
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(0, snapshot));
	}
}
