/* Stand-in for Play Games' LeaderboardScoreBuffer: see Games. */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class LeaderboardScoreBuffer extends ArrayList<LeaderboardScore> {
	public int getCount() {
		return size();
	}

	public void release() {
		clear();
	}
}
