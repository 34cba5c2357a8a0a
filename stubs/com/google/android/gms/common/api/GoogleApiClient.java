package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client (not the sign-in service): connect answers later on
 * the main thread, signed in with the device's first Google account, or fails when it has none.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private volatile String accountName;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
				if (accounts.length == 0) {
					builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				} else {
					accountName = accounts[0].name;
					builder.callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		accountName = null;
	}

	public boolean isConnected() {
		return accountName != null;
	}

	public Context getContext() {
		return builder.context;
	}

	/** The signed-in account's name (stand-in only: the services keep their data by it). */
	public String getAccountName() {
		return accountName;
	}
}
