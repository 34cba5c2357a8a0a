/*
 * Builds the Google API client in onCreate with this activity as both callback targets, then
 * creates and registers the command listener, in that order. Nothing connects until
 * beginUserInitiatedSignIn. A suspension reconnects at once, and onStop drops the connection.
 */
package com.talvofen.magicrampagej;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.obrerex.base.magicrampage.MagicRampageBaseActivity;

import net.asantee.gs2d.ExceptionLogger;

/**
 * Signs in to Play Games and hands the connection's outcome to the PlayGameCommandListener, which
 * it registers with the engine.
 */
public class MagicRampagePlayGameActivity extends MagicRampageBaseActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static final String ARG_GOOGLE_SERVICE = "google";
	public static final String ARG_GOOGLETV_SERVICE = "googletv";

	public static final String NEWSLETTER_URL = "https://services.example/mr-newsletter/latest";

	private GoogleApiClient apiClient;
	private PlayGameCommandListener playGameCommandListener;

	public MagicRampagePlayGameActivity(String expansionPathKey, ExceptionLogger exceptionLogger) {
		super(expansionPathKey, exceptionLogger, NEWSLETTER_URL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client exists before the listener, which asks isSignedIn() when it is created.
		apiClient = new GoogleApiClient.Builder(this, this, this).addApi(Games.API).build();
		playGameCommandListener = new PlayGameCommandListener(this);
		insertCommandListener(playGameCommandListener);
	}

	@Override
	protected void onStop() {
		// After this, isSignedIn is false until beginUserInitiatedSignIn connects again; nothing
		// here reconnects when the activity starts.
		apiClient.disconnect();
		super.onStop();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public boolean isSignedIn() {
		// False before onCreate has built the client, and after onStop or signOut has disconnected
		// it.
		return apiClient != null && apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		apiClient.connect();
	}

	public void signOut() {
		// When not connected this does nothing, so a repeated logout is harmless.
		if (isSignedIn()) {
			Games.signOut(apiClient);
			apiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		playGameCommandListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is reopened rather than reported to the listener as a failure.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		playGameCommandListener.onSignInFailed();
	}
}
