/*
 * Lets the native game engine find and use the main APK expansion file, and shows an interstitial
 * ad at startup. onCreate loads the ad, writes platform flags into GS2DJNI shared data, runs the
 * base setup and then checks for the expansion file. If the file is missing, the Play downloader
 * service is started and a client stub is created. onResume and onStop connect and disconnect that
 * stub, and the downloader callbacks write state and progress strings under the
 * SD_EXPANSION_FILE_* keys. When the file is present or the download completes, its full path is
 * published for the engine.
 */
package com.talvofen.magicrampagej;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obrerex.base.magicrampage.MagicRampageBaseApplication;
import com.obrerex.expansion.EEDownloaderService;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.umeng.analytics.MobclickAgent;

import net.asantee.gs2d.ExceptionLogger;
import net.asantee.gs2d.GS2DJNI;

public class MagicRampageActivity extends MagicRampagePlayGameActivity implements AdListener, IDownloaderClient {
	
	private InterstitialAd interstitialAd;
	private static final String LOG_TAG = "Interstitial";
	
	/**
	 * Creates a new interstitial each call, registers this activity as its listener and starts
	 * loading it; the ad is shown later from onReceiveAd, not here.
	 */
	public void loadInterstitialAd(){
		
		interstitialAd = new InterstitialAd(this,	"ca-app-pub-0000000000000000/0000000000");

		interstitialAd.setAdListener(this);
		AdRequest adRequest = new AdRequest();
		interstitialAd.loadAd(adRequest);
		
		// Checked right after loadAd is called, so this log reports the state at request time, not
		// the final load result.
		if (interstitialAd.isReady()) {
			Log.d(LOG_TAG, "ready");
			} else {
			Log.d(LOG_TAG, "not ready");
			}
	}
	
	public void onReceiveAd(Ad ad) {
		// Only the interstitial created in loadInterstitialAd is shown. Other ads reporting to this listener
		// are ignored.
		if (ad == interstitialAd){
		interstitialAd.show();
		}
	}

	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Version code used to build the expansion file name; it is also passed to the delivery check.
	 */
	private int versionCode = EXPANSION_MAIN_FILE_VERSION_CODE;
	/**
	 * The existence check and the progress percentage use this field.
	 */
	private long fileSize = EXPANSION_MAIN_FILE_SIZE;

	/**
	 * Values written under SD_EXPANSION_FILE_DOWNLOAD_STATE, and in two cases under
	 * SD_EXPANSION_FILE_STATE, for the engine to read.
	 */
	public static final String ARG_EF_DOWNLOAD_STATE_WAITING = "waiting";
	public static final String ARG_EF_DOWNLOAD_STATE_CONNECTING = "connecting";
	public static final String ARG_EF_DOWNLOAD_STATE_CONNECTED = "connected";
	public static final String ARG_EF_DOWNLOAD_STATE_DOWNLOADING = "downloading";
	public static final String ARG_EF_DOWNLOAD_STATE_COMPLETED = "completed";
	public static final String ARG_EF_DOWNLOAD_STATE_FAILED = "failed";
	public static final String ARG_EF_DOWNLOAD_STATE_FAILED_CANCELED = "failed-canceled";
	public static final String ARG_EF_DOWNLOAD_STATE_FAILED_FETCHING_URL = "failed-fetching-url";
	public static final String ARG_EF_DOWNLOAD_STATE_FAILED_SDCARD_FULL = "failed-sdcard-full";
	public static final String ARG_EF_DOWNLOAD_STATE_FAILED_UNLICENSED = "failed-unlicensed";
	public static final String ARG_EF_DOWNLOAD_STATE_DOWNLOAD_REQUIRED = "download-required";
	public static final String ARG_EF_DOWNLOAD_STATE_LVL_CHECK_REQUIRED = "lvl-check-required";

	public static final String ARG_EF_STATE_NOT_DOWNLOADED = "not-downloaded";
	public static final String ARG_EF_STATE_DOWNLOADED = "downloaded";
	public static final String ARG_EF_STATE_UNKNOWN = "unknown";

	/**
	 * Shared-data keys that the native engine reads; their values are always strings.
	 */
	public static final String SD_FORCE_IAP              = "com.obrerex.magicrampage.forceIAP";

	public static final String SD_EXPANSION_FILE_PATH              = "com.obrerex.expansionFile.path";
	public static final String SD_EXPANSION_FILE_STATE             = "com.obrerex.expansionFile.state";
	public static final String SD_EXPANSION_FILE_DOWNLOAD_STATE    = "com.obrerex.expansionFile.downloadState";
	public static final String SD_EXPANSION_FILE_DOWNLOAD_PROGRESS = "com.obrerex.expansionFile.downloadProgress";



	/**
	 * Hands the path key to the base activity and routes exceptions the engine reports to
	 * Crashlytics.
	 */
	public MagicRampageActivity() {
		super(SD_EXPANSION_FILE_PATH, new ExceptionLogger() {
			@Override
			public void logException(Throwable ex) {
				Crashlytics.logException(ex);
			}
		});
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	/**
	 * Version code and expected byte size of the main expansion file; the size is used both for
	 * the existence check and as the denominator of the progress percentage.
	 */
	public static final int   EXPANSION_MAIN_FILE_VERSION_CODE = 1;
	public static final long  EXPANSION_MAIN_FILE_SIZE         = 84629655L;
	public static final boolean IS_MAIN_FILE                   = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The ad request and both shared-data flags are issued before the base onCreate runs, so
		// they are already set while it executes.
		loadInterstitialAd();
		GS2DJNI.setSharedData_safe(SD_FORCE_IAP, "true");
	    GS2DJNI.setSharedData_safe(MagicRampageBaseApplication.SD_SUBPLATFORM, MagicRampagePlayGameActivity.ARG_GOOGLE_SERVICE);

	    // Make sure the base's implementation of onCreate is called!
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		// Runs last, after Crashlytics is started.
		initializePackageDownloader();
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}
	
	protected IDownloaderService remoteService;
	
	protected IStub downloaderClientStub;

	private void initializePackageDownloader() {
		// Resets all three expansion entries on every launch, so the engine never sees state left
		// over from an earlier run.
		GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_DOWNLOAD_STATE, ARG_EF_DOWNLOAD_STATE_WAITING);
		GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_DOWNLOAD_PROGRESS, "-");
		GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_STATE, ARG_EF_STATE_UNKNOWN);

		// First check if our APK expansion files are present by the file name
		if (!isMainFileDelivered(versionCode, fileSize)) {
			GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_STATE, ARG_EF_STATE_NOT_DOWNLOADED);

			// Intent that brings this activity back from the download notification
			final Intent notifierIntent = new Intent(this, getClass());
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// To build a new PendingIntent we have to provide the Context, the request code, the notifierIntent, and the flags (if needed).
			final PendingIntent pendingIntent = PendingIntent.getActivity(
				this, 
				0, 
				notifierIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
			);

			// If the start call throws, startResult keeps -1, which matches none of the
			// downloader's result constants, so the else branch creates the stub without recording
			// a state.
			int startResult = -1;
			try {
				startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, EEDownloaderService.class);
			} catch(PackageManager.NameNotFoundException e) {
				Log.e("EthanonActivity", "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
			
			if(startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				flagDownloadCompleted();				
			} else {
				// A stub is created only when a download may still be needed; onResume and onStop
				// use its null check to decide whether to connect.
				this.downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, EEDownloaderService.class);
				if(startResult == DownloaderClientMarshaller.LVL_CHECK_REQUIRED) {
					// The start result is stored under the file-state key, not the download-state
					// key.
					GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_STATE, ARG_EF_DOWNLOAD_STATE_LVL_CHECK_REQUIRED);
				} else if(startResult == DownloaderClientMarshaller.DOWNLOAD_REQUIRED) {
					GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_STATE, ARG_EF_DOWNLOAD_STATE_DOWNLOAD_REQUIRED);
				}
			}
		} else {
			flagDownloadCompleted();
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		AppRater.appLaunched(this);
	}

	/**
	    * Whether the main expansion file exists with the expected size
	    */
	  boolean isMainFileDelivered(int fileVersion, long fileSize) {
		  	String fileName = getMainExpansionAPKFileName();
		    return Helpers.doesFileExist(this, fileName, fileSize, false);
	  }

	  private String getMainExpansionAPKFilePath() {
		  return Helpers.generateSaveFileName(this, getMainExpansionAPKFileName());
	  }

	  private String getMainExpansionAPKFileName() {
		    return Helpers.getExpansionAPKFileName(this, IS_MAIN_FILE, versionCode);
	  }
	  
		@Override
		public void onServiceConnected(Messenger m) {
			this.remoteService = DownloaderServiceMarshaller.CreateProxy(m);
			this.remoteService.onClientUpdated(this.downloaderClientStub.getMessenger());
			this.remoteService.requestContinueDownload();
			GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_DOWNLOAD_STATE, ARG_EF_DOWNLOAD_STATE_CONNECTED);
		}

		@Override
		public void onDownloadStateChanged(int newState) {
			// Starts from the value already stored, so a state not listed below leaves the
			// published download state unchanged.
			String newValueIdentifier = GS2DJNI.getSharedData(SD_EXPANSION_FILE_DOWNLOAD_STATE);
			switch(newState) {
				case STATE_CONNECTING :
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_CONNECTING;
					break;					
				case STATE_DOWNLOADING :
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_DOWNLOADING;
					break;
				case STATE_COMPLETED : 
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_COMPLETED;
					// Also publishes the file path, so the engine can open the file as soon as the
					// download finishes.
					flagDownloadCompleted();
					break;
				case STATE_FAILED_UNLICENSED : 
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_FAILED_UNLICENSED;
					break;
				case STATE_FAILED_FETCHING_URL : 
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_FAILED_FETCHING_URL;
					break;
				case STATE_FAILED_SDCARD_FULL : 
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_FAILED_SDCARD_FULL;
					break;
				case STATE_FAILED_CANCELED : 
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_FAILED_CANCELED;
					break;
				case STATE_FAILED : 
					newValueIdentifier = ARG_EF_DOWNLOAD_STATE_FAILED;
					break;
			}
			GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_DOWNLOAD_STATE, newValueIdentifier);
		}

		
		private void flagDownloadCompleted() {
			//After download is completed the other components of the engine really need the filename to be set
			GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_PATH, getMainExpansionAPKFilePath());
			GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_STATE, ARG_EF_STATE_DOWNLOADED);
		}
		
		@Override
		public void onDownloadProgress(DownloadProgressInfo progress) {
			// Stored as a truncated whole percentage of fileSize. For example, 42314827 bytes of
			// 84629655 gives 49.99… and is stored as "49".
			GS2DJNI.setSharedData_safe(SD_EXPANSION_FILE_DOWNLOAD_PROGRESS, String.valueOf((long)((double) progress.mOverallProgress / fileSize * 100.0)));
		}

		  @Override
		  protected void onResume() {
			  MobclickAgent.onResume(this);
		    // Connects before the base onResume runs; this is skipped when the file was already
		    // present and no stub exists.
		    if (null != downloaderClientStub) {
		      downloaderClientStub.connect(this);
		    }
		    super.onResume();
		  }

		  @Override
		  protected void onStop() {
		    // Disconnects before the base onStop, pairing with the connect in onResume.
		    if (null != downloaderClientStub) {
		      downloaderClientStub.disconnect(this);
		    }
		    super.onStop();
		  }

}
