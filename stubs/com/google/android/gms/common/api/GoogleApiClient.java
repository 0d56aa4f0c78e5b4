/* Stand-in for Play services' client: it connects to the Play Games of Games. */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Activity mActivity;
	private ConnectionCallbacks mConnectionCallbacks;
	private OnConnectionFailedListener mConnectionFailedListener;
	private String mAccountName;
	private boolean mConnected;
	private boolean mConnecting;

	public GoogleApiClient(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Keeps one listener and replaces any earlier one; the real client keeps several.
	 */
	public void registerConnectionCallbacks(ConnectionCallbacks listener) {
		mConnectionCallbacks = listener;
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		mConnectionFailedListener = listener;
	}

	/** Null makes the next connection ask for an account. */
	public void setAccountName(String accountName) {
		mAccountName = accountName;
	}

	public String getAccountName() {
		return mAccountName;
	}

	/** Completes later on the main thread. */
	public void connect() {
		if (mConnected || mConnecting)
			return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mConnecting)
					return;
				mConnecting = false;
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) != ConnectionResult.SUCCESS) {
					mConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
				} else if (mAccountName == null) {
					// The resolution is Android's account chooser rather than Play services' own
					// sign-in screen.
					mConnectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null)));
				} else {
					mConnected = true;
					Bundle hint = new Bundle();
					hint.putString(Games.EXTRA_INVITATION, mActivity.getIntent().getStringExtra(Games.EXTRA_INVITATION));
					mConnectionCallbacks.onConnected(hint);
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		mConnecting = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
