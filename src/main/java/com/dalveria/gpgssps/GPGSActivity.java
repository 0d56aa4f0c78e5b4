/*
 * Bridges a Unity game to Google Play Games services on Android. Unity calls the public methods on
 * a shared instance, and results go back as UnitySendMessage calls to the game object named
 * through setObjectName. A GameHelper built in getGameHelper runs the sign-in flow, and
 * mGoogleApiClient is the client that helper hands out. onCreate must run before most other
 * methods, since they dereference mHelper or mGoogleApiClient. Work that touches the UI or the
 * client is posted to the current Unity activity's UI thread, and onStart, onStop and
 * onActivityResult are never called from within this class, so a caller has to relay them.
 */
package com.dalveria.gpgssps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Does not extend Activity; it reaches the real activity through getActivity and serves as the
 * listener for both the API client and the GameHelper.
 */
public class GPGSActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,GameHelper.GameHelperListener{
	String TAG = "NATIVE";
	boolean isLogEnabled = true;
	/**
	 * Target of every UnitySendMessage call; it stays empty until setObjectName is called.
	 */
	String objName = "";
	/**
	 * Only RC_SIGN_IN is checked in onActivityResult; RC_RESOLVE is never used in this class, and
	 * RC_UNUSED is passed for screens whose result is only forwarded to the helper.
	 */
	private static final int RC_RESOLVE = 5000;
	private static final int RC_UNUSED = 5001;
	private static final int RC_SIGN_IN = 9001;
	GoogleApiClient mGoogleApiClient;

	public static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	public static GPGSActivity instance;

	/**
	 * Creates the instance on first call; setInstance can later replace it with an object supplied
	 * from outside.
	 */
	public static GPGSActivity getInstance() {
		if (instance == null)
			instance = new GPGSActivity();
		return instance;
	}

	public void setInstance(Object myInstance) {
		// The cast throws ClassCastException if the argument is not a GPGSActivity.
		instance = (GPGSActivity) myInstance;
	}

	public void setObjectName(String objectName) {

		this.objName = objectName;
	}

	public void showLog(String log) {
		if (isLogEnabled)
			Log.d(TAG, log);
	}

	/**
	 * Order matters: the helper must exist and be set up with this listener before getApiClient
	 * can return its client. Registering this class as well means onConnected and
	 * onConnectionFailed run in addition to the helper's own handling. savedInstanceState is
	 * ignored.
	 */
	public void onCreate(Bundle savedInstanceState) {
		mHelper = getGameHelper();
		mHelper.setup(this);
		mGoogleApiClient = getApiClient();
		mGoogleApiClient.registerConnectionCallbacks(this);
		mGoogleApiClient.registerConnectionFailedListener(this);
	}

	public void onStart() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mHelper.onStart(getActivity());
			}
		});
	}

	public void onStop() {
		// The helper is stopped on the calling thread, while the disconnect is posted to the UI
		// thread and runs after this method returns.
		mHelper.onStop();
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				if (mGoogleApiClient.isConnected()) {
					mGoogleApiClient.disconnect();
				}
			}
		});

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper sees every result first. Only RC_SIGN_IN, the code used for resolutions in
		// onConnectionFailed, leads to a reconnect here.
		mHelper.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {

			if (resultCode == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				showLog("onActivityResult Error");
			}
		}
	}

	public void isGooglePlayInstalled() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Any status other than SUCCESS shows a dialog and reports the string "false".
				// Unity receives a string, not a boolean.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(
						getActivity()) != ConnectionResult.SUCCESS) {
					dialogBoxWithOneButton("Google Play Game Services",
							"Google Play Game Services are not available.",
							"OK", "");
					UnityPlayer.UnitySendMessage(objName,
							"isGooglePlayInstalledResponse", "false");
				} else {
					UnityPlayer.UnitySendMessage(objName,
							"isGooglePlayInstalledResponse", "true");
				}

			}
		});
	}


	public boolean isSignedIn() {
		
		return mHelper.isSignedIn();
	}
	
	public void signIn(){
		// Lets Unity sign in without calling onCreate first; the helper and client are built on
		// the calling thread before the sign-in is posted.
		if(mHelper==null){
			onCreate(null);
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				
				mHelper.beginUserInitiatedSignIn();
				
				
				
			}
		});	
		
	}
	

	public void _signOut() {
		mHelper.signOut();
	}

	public boolean isConnected() {
		return mGoogleApiClient.isConnected();
	}

	public boolean isConnecting() {
		return mGoogleApiClient.isConnecting();
	}

	// achievement start
	public void unlockAchievement(final String id) {
		// Every achievement and leaderboard action uses this guard: when signed out it only logs
		// and returns, and Unity is not told.
		if (!isSignedIn()) {
			showLog("GPGS Not Signed In");
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				// The result callback is empty, so the outcome of the unlock is not reported to
				// Unity.
				Games.Achievements.unlockImmediate(mGoogleApiClient, id)
						.setResultCallback(
								new ResultCallback<Achievements.UpdateAchievementResult>() {
									public void onResult(
											Achievements.UpdateAchievementResult result) {
									}
								});
			}
		});
	}

	public void incrementAchievement(final String id, final int incrementValue) {
		if (!isSignedIn()) {
			showLog("GPGS Not Signed In");
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				Games.Achievements
						.incrementImmediate(mGoogleApiClient, id,
								incrementValue)
						.setResultCallback(
								new ResultCallback<Achievements.UpdateAchievementResult>() {
									public void onResult(
											Achievements.UpdateAchievementResult result) {
									}
								});
			}
		});
	}

	public void displayAllAchievements() {
		if (!isSignedIn()) {
			showLog("GPGS Not Signed In");
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				// Uses mHelper.getApiClient() instead of mGoogleApiClient; after onCreate both
				// refer to the helper's client.
				getActivity().startActivityForResult(
						Games.Achievements
								.getAchievementsIntent(mHelper.getApiClient()),
						RC_UNUSED);

			}
		});
	}

	public void revealAchievement(final String achArg) {
		if (!isSignedIn()) {
			showLog("GPGS Not Signed In");
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				// Fire-and-forget: the returned result is not observed.
				Games.Achievements.reveal(mGoogleApiClient, achArg);
			}
		});
	}

	// end achievement

	// leaderboard
	public void submitScore(final String id,final int score) {
		if (!isSignedIn()) {
			showLog("GPGS Not Signed In");
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
		
			// As with achievements, the submit result is received but discarded.
			Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, id, score)
					.setResultCallback(
							new ResultCallback<Leaderboards.SubmitScoreResult>() {

								public void onResult(Leaderboards.SubmitScoreResult result) {

								}
							});
			}
		});
	}

	public void displayLeaderboardForId(final String id) {
		if (!isSignedIn()) {
			showLog("GPGS Not Signed In");
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				getActivity().startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(
								mGoogleApiClient, id), RC_UNUSED);
			}
		});
	}

	public void displayAllLeaderborads() {
		if (!isSignedIn()) {
			showLog("GPGS Not Signed In");
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				getActivity()
						.startActivityForResult(
								Games.Leaderboards
										.getAllLeaderboardsIntent(mGoogleApiClient),
								RC_UNUSED);
			}
		});
	}

	public void getLeaderboardData(final String leaderboardId,
			final int timeSpan, final int collection, final int listLimit) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Unlike the other leaderboard methods, the sign-in check runs inside the posted
				// runnable, on the UI thread.
				if (isSignedIn()) {
					

					Games.Leaderboards
							.loadPlayerCenteredScores(mGoogleApiClient,
									leaderboardId, timeSpan, collection,
									listLimit)
							.setResultCallback(
									new ResultCallback<Leaderboards.LoadScoresResult>() {
										public void onResult(
												Leaderboards.LoadScoresResult loadScoresResult) {
											String users = "";
											LeaderboardScoreBuffer s = loadScoresResult
													.getScores();								
											// Builds one string for Unity: fields are joined with
											// "#" as
											// rank#score#name#timestampMillis#playerId#imageUri,
											// and entries with "^". Two scores give
											// "r1#s1#n1#t1#p1#u1^r2#s2#n2#t2#p2#u2". The last
											// entry gets no trailing "^", and an empty buffer
											// sends "". A null image URI becomes the text "null"
											// through string concatenation.
											if (loadScoresResult.getStatus().isSuccess()) {
												// Entries joined with "^", fields with "#"
												for (int i = 0; i < s
														.getCount(); i++) {
													users += s.get(i)
															.getDisplayRank()
															+ "#"
															+ s.get(i)
																	.getDisplayScore()
															+ "#"
															+ s.get(i)
																	.getScoreHolderDisplayName()
															+ "#"
															+ s.get(i)
																	.getTimestampMillis()
															+ "#"
															+ s.get(i)
																	.getScoreHolder()
																	.getPlayerId()
															+ "#"
															+ s.get(i)
																	.getScoreHolderHiResImageUri();
													if (i != s.getCount() - 1)
														users += "^";

												}

												UnityPlayer
														.UnitySendMessage(
																objName,
																"receiveLeaderboardDataSuccess",
																users);
											}

											else {
												// On failure Unity receives the status message
												// instead of score data.
												UnityPlayer
														.UnitySendMessage(
																objName,
																"receiveLeaderboardDataFail",
																loadScoresResult.getStatus()
																		.getStatusMessage());
											}
											// Runs on both paths, so the buffer is released
											// whether or not the load succeeded.
											s.release();
										}
									});

				} else {
					showLog("GPGS Not Signed In");
				}
			}
		});
	}

	// end leaderboard

	// connectionCallbacks

	public GoogleApiClient getApiClient() {
		
		return mHelper.getApiClient();
	}

	public void onConnected(Bundle connectionHint) {
		// Forwards to the helper first, then notifies Unity with an empty payload.
		mHelper.onConnected(connectionHint);
		UnityPlayer.UnitySendMessage(objName, "onConnected", "");
	}

	public void onConnectionSuspended(int cause) {
		mHelper.onConnectionSuspended(cause);

	}

	public void onConnectionFailed(ConnectionResult result) {
		mHelper.onConnectionFailed(result);
		// Unity receives the numeric error code as a decimal string, sent before any resolution is
		// tried.
		UnityPlayer.UnitySendMessage(objName, "onConnectionFailed", String.valueOf(result.getErrorCode()));

		if (result.hasResolution()) {
			try {
				// Launches the resolution UI; its outcome comes back through onActivityResult with
				// RC_SIGN_IN, which calls connect on success.
				result.startResolutionForResult(getActivity(), RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, connect is retried directly.
				mGoogleApiClient.connect();
			}
		} else {

			showLog("onConnectionFailed");

		}
	}

	@Override
	public void onSignInFailed() {
		// Called by GameHelper through GameHelperListener; Unity gets an empty payload, with no
		// failure reason.
		UnityPlayer.UnitySendMessage(objName, "onSignInFailed", "");
	}

	@Override
	public void onSignInSucceeded() {
		UnityPlayer.UnitySendMessage(objName, "onSignInSucceeded", "");
	}

	// end connectionCallback

	public void dialogBoxWithOneButton(final String title, final String msg,
			final String buttonName, final String tag) {
		// May be called from any thread, since it posts itself to the UI thread; tag is not used.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				ContextThemeWrapper newContext;
				// Devices at API 11 or higher get the Holo dialog theme; older devices get a light
				// theme with no title bar.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					newContext = new ContextThemeWrapper(getActivity(),
							android.R.style.Theme_Holo_Dialog_NoActionBar);
				} else {
					newContext = new ContextThemeWrapper(getActivity(),
							android.R.style.Theme_Light_NoTitleBar);
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						newContext);
				alertDialog.setTitle(title);

				// Setting Dialog Message
				alertDialog.setMessage(msg);

				// Setting Positive Button
				alertDialog.setPositiveButton(buttonName,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog dismisses itself
							}
						});

				// Showing Alert Message
				alertDialog.show();
			}

		});
	}
	
	/**
	 * Runs synchronously on the calling thread and returns "" when signed out, the same sentinel
	 * the string metadata getters below use.
	 */
	public String getPlayerName() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}			
			return Games.Players.getCurrentPlayer(mGoogleApiClient)
					.getDisplayName();
			
	}

	public String getPlayerId() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId();

	}
	
	/**
	 * Returns -1 when signed out, so Unity can tell this apart from a real count of zero;
	 * getLeaderboardCount does the same.
	 */
	public int getAchievementTotalCount(){
		
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return -1;
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getAchievementTotalCount();
		}

	public String getGameApplicationId() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getApplicationId();
	}

	public String getGameDescription() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getDescription();
	}

	public String getGameDeveloperName() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getDeveloperName();
	}

	public String getGameDisplayName() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getDisplayName();
	}

	public String getGameInstancePackageName() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getInstancePackageName();
	}

	public int getLeaderboardCount() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return -1;
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getLeaderboardCount();
	}

	public String getGamePrimaryCategory() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getPrimaryCategory();
	}

	public String getGameSecondaryCategory() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getSecondaryCategory();
	}

	public String getHiResImageUri() {
		if (!mHelper.isSignedIn()) {
			showLog("GPGS Not Signed In");
			return "";
		}
		// toString is called on the URI, so a null URI from the current game would throw rather
		// than return "".
		return Games.GamesMetadata.getCurrentGame(mGoogleApiClient)
				.getHiResImageUri().toString();
	}
	/**
	 * Null until getGameHelper or onCreate runs; most methods dereference it without checking.
	 */
	public GameHelper mHelper;
	/**
	 * Tells GameHelper to build a client for the Games API only; it must be set before
	 * getGameHelper first creates the helper.
	 */
	protected int mRequestedClients = GameHelper.CLIENT_GAMES;
	
	/**
	 * Creates the helper only once, with debug logging turned on; later calls return the same
	 * object.
	 */
	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(getActivity(), mRequestedClients);
			mHelper.enableDebugLog(true);
		}
		return mHelper;
	}
	
	
	public String getInvitationId() {
		
		// The remaining methods pass straight through to the helper and throw if it has not been
		// created.
		return mHelper.getInvitationId();
	}

	public void reconnectClient() {
		mHelper.reconnectClient();   
	}

	public boolean hasSignInError() {
		
		return mHelper.hasSignInError();
	}

	public GameHelper.SignInFailureReason getSignInError() {
		
		return mHelper.getSignInError();
	}

	
	
	
}
