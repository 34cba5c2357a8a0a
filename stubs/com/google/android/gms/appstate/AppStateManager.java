package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google's AppState service (not the service): state kept in memory per account;
 * loading a missing key answers 2002 (not found).
 */
public final class AppStateManager {

	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	private static final Map<String, byte[]> STATES = new ConcurrentHashMap<String, byte[]>();

	public interface StateConflictResult {
		byte[] getServerData();
		int getStateKey();
		String getResolvedVersion();
	}

	public static final class StateLoadedResult {
		private final int stateKey;
		private final byte[] localData;

		StateLoadedResult(int stateKey, byte[] localData) {
			this.stateKey = stateKey;
			this.localData = localData;
		}

		public byte[] getLocalData() {
			return localData;
		}

		public int getStateKey() {
			return stateKey;
		}

		public Status getStatus() {
			return new Status(localData == null ? STATUS_STATE_KEY_NOT_FOUND : 0);
		}
	}

	public static final class StateResult {
		private final StateLoadedResult loadedResult;

		StateResult(StateLoadedResult loadedResult) {
			this.loadedResult = loadedResult;
		}

		public StateConflictResult getConflictResult() {
			return null;
		}

		public StateLoadedResult getLoadedResult() {
			return loadedResult;
		}
	}

	public static PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
		byte[] data = STATES.get(client.getAccountName() + "/" + stateKey);
		return new PendingResult<StateResult>(new StateResult(new StateLoadedResult(stateKey, data)));
	}

	/**
	 * resolvedVersion is ignored in this stub and the data simply replaces what is kept, and
	 * getConflictResult is always null, so no conflict ever arises as it can with the service.
	 */
	public static PendingResult<StateResult> resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] resolvedData) {
		STATES.put(client.getAccountName() + "/" + stateKey, resolvedData);
		return load(client, stateKey);
	}
}
