/*
 * Keeps four save slots in sync with an HTTP endpoint, falling back to Google Play Games saved
 * snapshots and then to the older AppStateManager store. Each slot load starts with a request to
 * the endpoint. An empty reply for a slot never marked as stored there leads to
 * requestSavedGamesLoad, and a snapshot that is not found leads to requestAppStateSlotLoad; data
 * found in either older store is written back to the endpoint. A private preferences file holds,
 * per snapshot name, the last content sent or received (used when the network fails) and a flag
 * saying the slot lives on the endpoint. Most load paths end in pushUpdatedData or pushLocalData,
 * which mark the slot loaded and notify listeners.
 */
package com.talvofen.magicrampagej;

import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.obrerex.base.magicrampage.CloudDataManager;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.asantee.gs2d.ExceptionLogger;
import net.asantee.gs2d.GS2DJNI;
import net.asantee.gs2d.HttpPostResultListener;
import net.asantee.gs2d.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoogleCloudDataManager extends CloudDataManager{

	/**
	 * Slot 3 is the last of the four slots and carries the global data written by
	 * writeSharedGlobalDataToSlot.
	 */
	private static int GLOBAL_DATA_SLOT_IDX = 3;
	/**
	 * Data of 9 characters or fewer is treated as no save at all by pushUpdatedData and
	 * pushLocalData.
	 */
	private static int MINIMUM_SLOT_BYTES = 9;
	private PlayGameCommandListener playGame;
	private MagicRampagePlayGameActivity activity;

	public static final String CLOUD_URL = "https://cloud.example/data/";
	
	/**
	 * Loading starts right away, so nothing is loaded if the player is not yet signed in when the
	 * manager is built.
	 */
	GoogleCloudDataManager(PlayGameCommandListener playGame, MagicRampagePlayGameActivity activity){
		this.playGame = playGame;
		this.activity = activity;
		loadSlots();
	}

	@Override
	public int getNumSlots() {
		// Returning zero slots while signed out turns loadSlots into a no-op.
		return activity.isSignedIn() ? 4 : 0;
	}

	@Override
	public void loadSlots(){
		for(int i = 0; i < getNumSlots(); i++) {
			requestAsanteeCloudLoad(i);
		}
	}
	
	private void requestAppStateSlotLoad(int slotIdx){
		if (!activity.isSignedIn()) {
			Crashlytics.log("requestAppStateSlotLoad - not signed in");
			return;
		}
		
		setSlotStatus(slotIdx, "loading");
		Crashlytics.log("requestAppStateSlotLoad. Slot " + Integer.toString(slotIdx));
		// The reply arrives in mResultCallback, which recovers the slot index from the state key.
		AppStateManager.load(activity.getApiClient(), slotIdx).setResultCallback(mResultCallback);
	}

	private void requestSavedGamesLoad(int slotIdx){
		if (!activity.isSignedIn()) {
			Crashlytics.log("requestSavedGamesLoad - not signed in");
			return;
		}
		
		Crashlytics.log("requestSavedGamesLoad: try loading from Saved Games. Slot " + Integer.toString(slotIdx));
		String snapshotName = makeSnapshotName(slotIdx);
		// Passing false means a missing snapshot is not created, so an absent save comes back as
		// status 4000 and moves on to AppState.
		final PendingResult<Snapshots.OpenSnapshotResult> pendingResult = Games.Snapshots.open(activity.getApiClient(), snapshotName, false);

		setSlotStatus(slotIdx, "loading");
		
		ResultCallback<Snapshots.OpenSnapshotResult> resultCallback =
		   new ResultCallback<Snapshots.OpenSnapshotResult>() {
			// This counter is shared by every ResultProcessor started from this callback, so it
			// counts conflict rounds across the recursive onResult calls.
			int retryCount = 0;

			@Override
			public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult) {
				// Processing runs on a new thread because the conflict branch blocks on await.
				new Thread(new ResultProcessor(openSnapshotResult, slotIdx)).start();
			}

			class ResultProcessor implements Runnable {
				Snapshots.OpenSnapshotResult openSnapshotResult;
				private final int slotIdx;

				ResultProcessor(Snapshots.OpenSnapshotResult openSnapshotResult,
									   int slotIdx) {
					this.slotIdx = slotIdx;
					this.openSnapshotResult = openSnapshotResult;
				}

				@Override
				public void run() {
					int status = openSnapshotResult.getStatus().getStatusCode();
					// 3: network error, stale data; 4002: snapshot contents unavailable
					boolean isStaleData = (status == 3);
					boolean isContentsUnavailable = (status == 4002);
					
					if (isStaleData) {
						Crashlytics.logException(new Throwable("Stale data result detected"));
					}
					
					// Stale and contents-unavailable results still try to read the snapshot. An
					// unreadable snapshot ends with status error; a readable one ends as loaded
					// through pushUpdatedData, which overrides the earlier error status.
					if (status == 0 || isStaleData || isContentsUnavailable) {
						// We have a snapshot
						String loadFriendlyMessage = "requestSavedGamesLoad: loaded from Saved Games. Slot " + Integer.toString(slotIdx);
						Crashlytics.log(loadFriendlyMessage);

						if(isContentsUnavailable)	
							setSlotStatus(slotIdx, "error");
						
						Snapshot snapshot = openSnapshotResult.getSnapshot();
						if(snapshot == null) {
							loadFriendlyMessage = "null Snapshot detected";
							if(isContentsUnavailable)
								loadFriendlyMessage += ". CONTENTS_UNAVAILABLE returned";
							Crashlytics.logException(new Throwable(loadFriendlyMessage));
							setSlotStatus(slotIdx, "error");
							return;
						}
						
						byte[] data = null;
						try {
							data = snapshot.getSnapshotContents().readFully(); 
						}
						catch (Exception e) {
							setSlotStatus(slotIdx, "error");
							e.printStackTrace();
							Crashlytics.logException(e);
						}
						// Releases the snapshot without saving changes, whether or not reading it
						// failed.
						Games.Snapshots.discardAndClose(activity.getApiClient(), snapshot);
						if (data == null) {
							setSlotStatus(slotIdx, "error");
							Crashlytics.logException(new Throwable("Data can't be null"));
							return;
						}
						pushUpdatedData(slotIdx, data);
						// Copies the snapshot's data up to the HTTP endpoint so that later loads
						// find it there first.
						writeSharedDataToSlot(slotIdx);	//Set back to Asantee Cloud
					} else if(status == 4000 || status == 4) {
						// 4000: snapshot not found; 4: network error, no data
						Crashlytics.log("requestSavedGamesLoad: no data found try loading from AppState. Slot " + Integer.toString(slotIdx));
						requestAppStateSlotLoad(slotIdx);			
					} else if (status == 4004) {
						// 4004: snapshot conflict
						Crashlytics.log("requestSavedGamesLoad: resolving conflict try " + Integer.toString(retryCount));
						// We have a conflict
						String conflictId = openSnapshotResult.getConflictId();
						Snapshot snapshot = openSnapshotResult.getSnapshot();
						// The resolved snapshot is the one with the later modification time; when
						// both timestamps are equal, the first snapshot is kept.
						Snapshot conflictSnapshot = openSnapshotResult.getConflictingSnapshot();

						// Resolve between conflicts. Uses the newest saved data by default
						Snapshot resolvedSnapshot =
								snapshot.getMetadata().getLastModifiedTimestamp() <
										conflictSnapshot.getMetadata().getLastModifiedTimestamp() ?
										conflictSnapshot : snapshot;

						final PendingResult<Snapshots.OpenSnapshotResult> resolvePendingResult =
								Games.Snapshots.resolveConflict(activity.getApiClient(), conflictId, resolvedSnapshot);
						
						// Blocks this worker thread until the resolution returns; the result may
						// itself be another conflict.
						Snapshots.OpenSnapshotResult conflictResolvedResult = resolvePendingResult.await();
						
						Crashlytics.log("Solving LOADING conflict for user " + PlayGameCommandListener.getAccountNameFromSharedData());
						
						// Process the resolved result on a new worker thread
						if(retryCount++ < MAX_SNAPSHOT_RESOLVE_RETRIES){
							onResult(conflictResolvedResult);
						}
						else{
							String errorMessage = "Could not resolve snapshot conflicts. Slot " + Integer.toString(slotIdx);
							Crashlytics.logException(new Exception(errorMessage));
						}
					}
				}
			}
		};
		pendingResult.setResultCallback(resultCallback);
	}
	
	/**
	 * Serves as both the snapshot name and the entryKey sent to the endpoint, e.g. slot 2 gives
	 * snap-2; the same name keys the preference entries.
	 */
	protected String makeSnapshotName(int slotIdx){
		return "snap-" + Integer.toString(slotIdx);
	}
	
	@Override
	public void writeSharedGlobalDataToSlot(){
		writeSharedDataToSlot(GLOBAL_DATA_SLOT_IDX);
	}
	
	@Override
	public void writeSharedDataToSlot(int slotIdx) {
		if (!activity.isSignedIn()) {
			Crashlytics.log("writeSharedDataToSlot - not signed in");
			return;
		}
		
		String data = getSharedData(slotIdx);
		String snapshotName = makeSnapshotName(slotIdx);
		final String user = PlayGameCommandListener.getAccountNameFromSharedData();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("tag", "save"));
		nameValuePairs.add(new BasicNameValuePair("user", user));
		nameValuePairs.add(new BasicNameValuePair("displayName", playGame.getPlayerNameFromSharedData()));
		nameValuePairs.add(new BasicNameValuePair("entryKey", snapshotName));
		nameValuePairs.add(new BasicNameValuePair("data", data));
		nameValuePairs.add(new BasicNameValuePair("hash", generateSaveHash(snapshotName, user)));
		
		// The endpoint is expected to reply with the saved length: 1234 characters of data should
		// bring back the reply 1234, and any other reply raises the unsaved-progress warning.
		final String expectedResult = Integer.toString(data.length());
		storeStaleContent(snapshotName, data);	//Save data in case we need to load in case of network failure
		
		Util.postData(activity, CLOUD_URL, nameValuePairs,
				new ExceptionLogger(){
					@Override
					public void logException(final Throwable thrown) {
						Crashlytics.logException(thrown);
					}
				},
				new HttpPostResultListener(){
					@Override
					public void onResult(String result) {
						if(result.equals(expectedResult)){
							// Marking the slot makes a later "0" load reply fall back to local
							// data instead of the older stores.
							setSlotAsanteeClouded(snapshotName);
						}
						else{
							Crashlytics.logException(new Throwable("Unexpected result: " + result + ". Expected: " + expectedResult));
							GS2DJNI.setSharedData(SD_USER_WARNINGS, "unsaved-progress-warning");
						}
					}
					@Override
					public void onError(Throwable thrown){
						Crashlytics.log("writeSharedDataToSlot: " + thrown.toString());
						GS2DJNI.setSharedData(SD_USER_WARNINGS, "unsaved-progress-warning");
					}
	        });
	}

	private void requestAsanteeCloudLoad(int slotIdx) {
		if (!activity.isSignedIn()) {
			Crashlytics.log("requestAsanteeCloudLoad - not signed in");
			return;
		}
		
		Crashlytics.log("requestAsanteeCloudLoad: try loading from Asantee Cloud. Slot " + Integer.toString(slotIdx));
		String snapshotName = makeSnapshotName(slotIdx);
		setSlotStatus(slotIdx, "loading");
		final String user = PlayGameCommandListener.getAccountNameFromSharedData();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("tag", "load"));
		nameValuePairs.add(new BasicNameValuePair("user", user));
		nameValuePairs.add(new BasicNameValuePair("entryKey", snapshotName));
		nameValuePairs.add(new BasicNameValuePair("hash", generateSaveHash(snapshotName, user)));
		
		Util.postData(activity, CLOUD_URL, nameValuePairs, 
				new ExceptionLogger(){
					@Override
					public void logException(final Throwable thrown) {
						Crashlytics.logException(thrown);
					}
				},
				new HttpPostResultListener(){
	        @Override
	        public void onResult(String result) {
	        		boolean isZeroLength = result.equals("0");
	            // A usable reply is non-empty, is not "0" and contains the EOF____ marker; such a
	            // reply is cached and the slot is marked.
	            if(!isZeroLength && !result.equals("") && result.contains("EOF____")) {
	            		pushUpdatedData(slotIdx, result);
	            		storeStaleContent(snapshotName, result);	//Save data in case we need to load in case of network failure
	            		setSlotAsanteeClouded(snapshotName);
	            }
	            else {
	            		// For a slot known to live on the endpoint, "0" means nothing is saved
	            		// yet, so local data is used; any other bad reply uses the cached copy and
	            		// raises a warning.
	            		if(isSlotAsanteeClouded(snapshotName)) {
	            			if(isZeroLength) {
	            				pushLocalData(slotIdx);
	            				setSlotStatus(slotIdx, "loaded");
	            			}
	            			else {
	            				pushUpdatedData(slotIdx, retrieveStaleContent(snapshotName));
	            				GS2DJNI.setSharedData(SD_USER_WARNINGS, "stale-data-warning");
	            			}
	            		}
	            		else {
	            			// For a slot never stored on the endpoint, a "0" reply sends the
	            			// lookup to Saved Games, while any other bad reply uses the cached
	            			// copy.
	            			if(isZeroLength) 
	            				requestSavedGamesLoad(slotIdx);
	            			else {
	            				pushUpdatedData(slotIdx, retrieveStaleContent(snapshotName));
	            				GS2DJNI.setSharedData(SD_USER_WARNINGS, "stale-data-warning");
	            			}
	            		}
	            }
	        }
	        @Override
	        public void onError(Throwable thrown){
	        	// The slot falls back to the cached copy, and pushUpdatedData then sets its status
	        	// to loaded.
	        	setSlotStatus(slotIdx, "stale");
	        	Crashlytics.log("requestAsanteeCloudLoad: " + thrown.toString());
	        	pushUpdatedData(slotIdx, retrieveStaleContent(snapshotName));
	        	GS2DJNI.setSharedData(SD_USER_WARNINGS, "stale-data-warning");
	        }
	    });
	}
	
	/**
	 * One preferences file holds both the cached contents, under the bare snapshot name, and the
	 * stored-here flag, under a prefixed name, so the two keys never clash.
	 */
	private final String PREFS_NAME = "MagicRampageCloudPrefs";
	void setSlotAsanteeClouded(String snapshotName) {
		  SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  editor.putBoolean(createAsanteeCloudedSharedPrefName(snapshotName), true);
		  // Commit the edits!
		  editor.commit();		
	}
	
	boolean isSlotAsanteeClouded(String snapshotName) {
		  SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
		  return settings.getBoolean(createAsanteeCloudedSharedPrefName(snapshotName), false);
	}
	
	String createAsanteeCloudedSharedPrefName(String snapshotName) {
		return "usedByAsanteeCloud-" + snapshotName;
	}
	
	private void pushUpdatedData(int slotIdx, byte[] data) {
		pushUpdatedData(slotIdx, byteToString(data));
	}
	
	private void pushUpdatedData(int slotIdx, String stringData) {
		// The test is strictly greater-than: a 10-character string is accepted, while a
		// 9-character one falls back to the local file. If the local file is also short, the
		// shared data is left unchanged but the slot is still marked loaded.
		if(stringData.length() > MINIMUM_SLOT_BYTES) {
			setSharedData(slotIdx, stringData);
		}
		else {//could not load saved data
			String localData = getSlotLocalFileData(slotIdx);
			if(localData.length() > MINIMUM_SLOT_BYTES){
				setSharedData(slotIdx, localData);
				writeSharedDataToSlot(slotIdx);//write the data back to the cloud to so we may have it there
			}
		}
		setSlotStatus(slotIdx, "loaded");
		pushCloudDataUpdateNotification();
	}
	
	/**
	 * Applies the same fallback as pushUpdatedData's short-data branch and is used when the remote
	 * side reports that nothing is saved.
	 */
	private void pushLocalData(int slotIdx) {
		String localData = getSlotLocalFileData(slotIdx);
		if(localData.length() > MINIMUM_SLOT_BYTES){
			setSharedData(slotIdx, localData);
			writeSharedDataToSlot(slotIdx);//write the data back to the cloud to so we may have it there
		}
		setSlotStatus(slotIdx, "loaded");
		pushCloudDataUpdateNotification();
	}
	
	private static String byteToString(byte[] data){
		String result = "";
		try {
			// UTF-8 is always supported by Java, so this normally cannot throw; an empty result
			// would go through pushUpdatedData's short-data fallback.
			result = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	void storeStaleContent(String snapshotName, String content) {
	  SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
	  SharedPreferences.Editor editor = settings.edit();
	  editor.putString(snapshotName, content);
	  // Commit the edits!
	  editor.commit();		
	}

	String retrieveStaleContent(String snapshotName) {
	  SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, activity.MODE_PRIVATE);
	  // Returns an empty string when nothing has been cached, which pushUpdatedData treats as too
	  // short and replaces with local data when that is long enough.
	  return settings.getString(snapshotName, "");
	}

	String generateSaveHash(String snapshotName, String user) {
		final String salt = "-"; 
		final long signature = 0L; // shared server signature
		// The seed joins the snapshot name, the user and the signature with dashes, e.g.
		// snap-0-<user>-<signature>; load and save requests build it the same way.
		String hashSeed = snapshotName + salt + user + salt + Long.toString(signature);
		return Util.sha1Hash(hashSeed);
	}
	
	private final String SD_USER_WARNINGS = "com.obrerex.magicrampage.login.userWarnings";

	/**
	 * Limits how many times a single snapshot load reprocesses a resolved conflict.
	 */
	final protected int MAX_SNAPSHOT_RESOLVE_RETRIES = 5;
	/**
	 * Called back when the AppStateManager has finished loading
	 * the app's state.
	 */
	ResultCallback<AppStateManager.StateResult> mResultCallback
	= new ResultCallback<AppStateManager.StateResult>() {
	@Override
	public void onResult(AppStateManager.StateResult result) {
		AppStateManager.StateConflictResult conflictResult =
			result.getConflictResult();
		AppStateManager.StateLoadedResult loadedResult =
			result.getLoadedResult();
	
		// Loaded and conflict results are handled separately; the state key doubles as the slot
		// index.
		if (loadedResult != null) {
			byte[] data = loadedResult.getLocalData();
			int slotIdx = loadedResult.getStateKey();
			int status = loadedResult.getStatus().getStatusCode();
	
			switch(status) {
				case 0:	// OK
				case 3:	// network error, stale data
					pushUpdatedData(slotIdx, data);
					// Only fresh data with status 0 is copied to the HTTP endpoint; stale status-3
					// data is shown but not uploaded.
					if(status == 0)
						writeSharedDataToSlot(slotIdx);	//If using OK, write formerly cloud data to Asantee Cloud
					break;
				case 2002:	// state key not found
					// Once the flag is set, a later "0" reply from the endpoint uses local data
					// rather than trying Saved Games again.
					pushLocalData(slotIdx);
					setSlotAsanteeClouded(makeSnapshotName(slotIdx));	//Keep this slot in Asantee Cloud from now on
					break;
				default:
					// Other codes leave the shared data unchanged but still mark the slot loaded
					// so it stops waiting.
					setSlotStatus(slotIdx, "loaded");
					int dataSize = 0;
					if(data != null)
						dataSize = data.length;
					String msg = "Error code: " + status + ". Data size = " + dataSize;
					Crashlytics.logException(new Throwable(msg));
		   }
		}
		else if (conflictResult != null) {
			// Resolving with the server copy and registering the same callback again makes the
			// resolved result come back through onResult, possibly as another conflict.
			byte[] resolvedData = conflictResult.getServerData(); // Resolve with the server version
			AppStateManager.resolve(activity.getApiClient(),
							conflictResult.getStateKey(),
							conflictResult.getResolvedVersion(),
							resolvedData).setResultCallback(mResultCallback);
		}
	}
};
}
