/* Stand-in for Google's sample sign-in helper, which no registry serves. */
package com.google.example.games.basegameutils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	public static class SignInFailureReason {
		private final int mServiceErrorCode;

		SignInFailureReason(int serviceErrorCode) {
			mServiceErrorCode = serviceErrorCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}
	}

	private final Activity mActivity;
	private GameHelperListener mListener;
	private GoogleApiClient mGoogleApiClient;
	private boolean mResolving;
	private SignInFailureReason mSignInFailureReason;
	private String mInvitationId;

	public GameHelper(Activity activity, int requestedClients) {
		mActivity = activity;
	}

	/** This helper keeps no log. */
	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		// Registers nothing on the client, unlike the sample helper, which builds it with itself
		// as both listeners.
		mGoogleApiClient = new GoogleApiClient(mActivity);
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public void onStart(Activity activity) {
		mGoogleApiClient.connect();
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn())
			mListener.onSignInSucceeded();
		else
			mGoogleApiClient.connect();
	}

	public void signOut() {
		mGoogleApiClient.setAccountName(null);
		mGoogleApiClient.disconnect();
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mResolving)
			return;
		mResolving = false;
		// Ignores requestCode and does not connect, where the sample helper checks its code and
		// reconnects on success.
		if (resultCode == Activity.RESULT_OK)
			mGoogleApiClient.setAccountName(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		else
			mListener.onSignInFailed();
	}

	public void onConnected(Bundle connectionHint) {
		mSignInFailureReason = null;
		mInvitationId = connectionHint.getString(Games.EXTRA_INVITATION);
		mListener.onSignInSucceeded();
	}

	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	public void onConnectionFailed(ConnectionResult result) {
		mSignInFailureReason = new SignInFailureReason(result.getErrorCode());
		// Only notes the resolution; the sample helper starts it itself.
		mResolving = result.hasResolution();
		if (!mResolving)
			mListener.onSignInFailed();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public void reconnectClient() {
		mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}
}
