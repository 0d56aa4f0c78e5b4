/*
 * Drives GPGSActivity on a Robolectric activity against the Play services stubs and checks what it
 * reports to Unity, which the UnityPlayer stub logs under the Unity tag. setUp points UnityPlayer
 * at a fresh activity with Play services installed, and gives each test a new GPGSActivity named
 * GPGS that has already been through onCreate. The stub client finishes connecting in a task
 * posted to the main looper, so results show only after idle. unity() idles, then reads and clears
 * the log, so each read holds only the messages since the one before. The test plays the account
 * chooser itself, answering request code 9001 with an account name.
 */
package com.dalveria.gpgssps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GPGSActivityTest {
	private Activity mActivity;
	private GPGSActivity mGPGS;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(mActivity.getPackageManager()).addPackage("com.google.android.gms");
		UnityPlayer.currentActivity = mActivity;
		// Cleared before getInstance so this test does not start from an object an earlier test
		// left in the static field.
		GPGSActivity.instance = null;
		mGPGS = GPGSActivity.getInstance();
		mGPGS.setObjectName("GPGS");
		mGPGS.onCreate(null);
	}

	private static void idle() {
		// Runs everything posted to the main looper, such as the stub client's pending connect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What Unity got since the last read, once the main thread has run. */
	private static String unity() {
		idle();
		StringBuilder messages = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.append(messages.length() > 0 ? "\n" : "").append(item.msg);
		// Clears every tag, not just Unity, so NATIVE lines must be read before this.
		ShadowLog.clear();
		return messages.toString();
	}

	private Intent started(int requestCode) {
		// Null when nothing was started, which fails here with a NullPointerException.
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	private void signIn() {
		signIn("amy@example.com");
	}

	private void signIn(String account) {
		mGPGS.signIn();
		idle();
		// Answers the chooser under request code 9001 with the given account; the next idle
		// completes the connection.
		mGPGS.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
		idle();
	}

	@Test
	public void startConnectsAndShowsANewPlayerTheSignInScreen() {
		mGPGS.onStart();
		// Still connecting, since connect only posts its work.
		assertTrue(mGPGS.isConnecting());
		assertEquals("GPGS.onConnectionFailed(4)", unity());
		started(9001);
	}

	@Test
	public void playServicesCheckAnswersTrueOrShowsTheOneButtonDialogAndAnswersFalse() {
		mGPGS.isGooglePlayInstalled();
		shadowOf(mActivity.getPackageManager()).deletePackage("com.google.android.gms");
		mGPGS.isGooglePlayInstalled();
		assertEquals("GPGS.isGooglePlayInstalledResponse(true)\nGPGS.isGooglePlayInstalledResponse(false)", unity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Google Play Game Services OK", shadowOf(dialog).getTitle() + " " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void firstSignInGoesThroughTheSignInScreenToThePlayerAndGame() {
		mGPGS.signIn();
		idle();
		assertFalse(mGPGS.isSignedIn() || mGPGS.isConnected() || mGPGS.isConnecting());
		assertEquals(4, mGPGS.getSignInError().getServiceErrorCode());
		signIn();
		// There is one failure from each signIn call, since no account exists until
		// onActivityResult supplies one.
		assertEquals("GPGS.onConnectionFailed(4)\nGPGS.onConnectionFailed(4)\nGPGS.onSignInSucceeded()\nGPGS.onConnected()", unity());
		assertTrue(mGPGS.isSignedIn() && mGPGS.isConnected() && !mGPGS.hasSignInError());
		// The id is g followed by the unsigned hash of the account name.
		assertTrue(mGPGS.getPlayerId().matches("g\\d+"));
		assertEquals("amy 482910375516 com.dalveria.run 3 2", mGPGS.getPlayerName() + " " + mGPGS.getGameApplicationId() + " "
				+ mGPGS.getGameInstancePackageName() + " " + mGPGS.getAchievementTotalCount() + " " + mGPGS.getLeaderboardCount());
	}

	@Test
	public void signInFailsWhenTheSignInScreenIsCancelledOrPlayServicesAreMissing() {
		mGPGS.signIn();
		idle();
		mGPGS.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		// Read before unity(), which clears it.
		assertEquals("onActivityResult Error", ShadowLog.getLogsForTag("NATIVE").get(0).msg);
		assertEquals("GPGS.onConnectionFailed(4)\nGPGS.onSignInFailed()", unity());
		started(9001);
		shadowOf(mActivity.getPackageManager()).deletePackage("com.google.android.gms");
		mGPGS.signIn();
		assertEquals("GPGS.onSignInFailed()\nGPGS.onConnectionFailed(1)", unity());
		// SERVICE_MISSING has no resolution, so nothing is started.
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	@Test
	public void signInWorksWithoutOnCreateAndSignOutMakesTheNextSignInAskAgain() {
		GPGSActivity.instance = null;
		mGPGS = GPGSActivity.getInstance();
		mGPGS.setObjectName("GPGS");
		signIn();
		// _signOut clears the account, so the next connect needs the chooser again.
		mGPGS._signOut();
		unity();
		mGPGS.signIn();
		assertEquals("GPGS.onConnectionFailed(4)", unity());
	}

	@Test
	public void stopStartAndReconnectSignTheSamePlayerBackInWithTheGamesInvitation() {
		signIn();
		assertNull(mGPGS.getInvitationId());
		mGPGS.onStop();
		assertFalse(mGPGS.isConnected());
		mActivity.setIntent(new Intent().putExtra(Games.EXTRA_INVITATION, "inv7"));
		mGPGS.onStart();
		idle();
		mGPGS.reconnectClient();
		// endsWith skips the messages from the first sign-in; the account survives onStop, so both
		// connects succeed.
		assertTrue(unity().endsWith("GPGS.onSignInSucceeded()\nGPGS.onConnected()\nGPGS.onSignInSucceeded()\nGPGS.onConnected()"));
		assertEquals("amy inv7", mGPGS.getPlayerName() + " " + mGPGS.getInvitationId());
	}

	@Test
	public void achievementsChangeOnTheAchievementsScreenAndLeaderboardScreensAreShown() {
		signIn();
		mGPGS.unlockAchievement("first_run");
		// After 4 steps ten_runs is revealed and after 10 it is unlocked; secret_path stays hidden
		// until revealAchievement.
		mGPGS.incrementAchievement("ten_runs", 4);
		mGPGS.displayAllAchievements();
		Intent before = started(5001);
		mGPGS.incrementAchievement("ten_runs", 6);
		mGPGS.revealAchievement("secret_path");
		mGPGS.displayAllAchievements();
		Intent after = started(5001);
		assertEquals("unlocked revealed hidden unlocked revealed", before.getStringExtra("first_run") + " " + before.getStringExtra("ten_runs")
				+ " " + before.getStringExtra("secret_path") + " " + after.getStringExtra("ten_runs") + " " + after.getStringExtra("secret_path"));
		mGPGS.displayLeaderboardForId("high_score");
		assertEquals("high_score", started(5001).getStringExtra("leaderboardId"));
		mGPGS.displayAllLeaderborads();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", started(5001).getAction());
	}

	@Test
	public void leaderboardDataRanksEachPlayersBestOrSendsTheFailure() {
		signIn();
		mGPGS.submitScore("high_score", 120);
		mGPGS._signOut();
		signIn("bob@example.com");
		mGPGS.submitScore("high_score", 150);
		unity();
		mGPGS.getLeaderboardData("high_score", 2, 0, 10);
		mGPGS.getLeaderboardData("distance", 2, 0, 10);
		mGPGS.getLeaderboardData("nope", 2, 0, 10);
		// The regex strips the timestamp and player id, so 1#150#987#g42#bob#null becomes
		// 1#150#bob#null. distance gives an empty success and nope a failure.
		assertEquals("GPGS.receiveLeaderboardDataSuccess(1#150#bob#null^2#120#amy#null)\nGPGS.receiveLeaderboardDataSuccess()\n"
				+ "GPGS.receiveLeaderboardDataFail(Unknown leaderboard nope)", unity().replaceAll("#\\d+#g\\d+#", "#"));
	}

	@Test
	public void callsThatNeedAPlayerDoNothingWhenNotSignedIn() {
		mGPGS.unlockAchievement("first_run");
		mGPGS.getLeaderboardData("high_score", 2, 0, 10);
		assertEquals("", mGPGS.getPlayerName());
		assertEquals(-1, mGPGS.getLeaderboardCount());
		// Four NATIVE lines are expected across these four calls.
		assertEquals(4, ShadowLog.getLogsForTag("NATIVE").size());
		assertEquals("", unity());
	}
}
