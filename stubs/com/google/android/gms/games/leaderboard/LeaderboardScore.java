/* Stand-in for a Play Games leaderboard score: see Games. */
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Games.Player;

public class LeaderboardScore {
	final Player mScoreHolder;
	final long mScore;
	final long mTimestampMillis = System.currentTimeMillis();
	int mRank;

	LeaderboardScore(Player scoreHolder, long score) {
		mScoreHolder = scoreHolder;
		mScore = score;
	}

	public String getDisplayRank() {
		return String.valueOf(mRank);
	}

	public String getDisplayScore() {
		// A plain number; Play Games formats it by the leaderboard's score format.
		return String.valueOf(mScore);
	}

	public String getScoreHolderDisplayName() {
		return mScoreHolder.getDisplayName();
	}

	public long getTimestampMillis() {
		return mTimestampMillis;
	}

	public Player getScoreHolder() {
		return mScoreHolder;
	}

	/** Players here have no image. */
	public Uri getScoreHolderHiResImageUri() {
		return null;
	}
}
