package com.google.android.gms.games.snapshot;

/** Stand-in for a Play Games saved game (not the service): its contents and metadata. */
public class Snapshot {

	private final byte[] data;
	private final long lastModifiedTimestamp = System.currentTimeMillis();

	public Snapshot(byte[] data) {
		this.data = data;
	}

	public Contents getSnapshotContents() {
		return new Contents();
	}

	public Metadata getMetadata() {
		return new Metadata();
	}

	public class Contents {
		public byte[] readFully() {
			return data.clone();
		}
	}

	public class Metadata {
		public long getLastModifiedTimestamp() {
			return lastModifiedTimestamp;
		}
	}
}
