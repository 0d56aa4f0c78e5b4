/* Stand-in for Play Games' leaderboards: see Games. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.Comparator;
import java.util.Map;

public class Leaderboards {
	public static class SubmitScoreResult {
	}

	public static class LoadScoresResult {
		private final Status mStatus;
		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(Status status, LeaderboardScoreBuffer scores) {
			mStatus = status;
			mScores = scores;
		}

		public Status getStatus() {
			return mStatus;
		}

		public LeaderboardScoreBuffer getScores() {
			return mScores;
		}
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		LeaderboardScore best = (LeaderboardScore) Games.RECORDS.get(key(client, leaderboardId));
		if (best == null || score > best.mScore)
			Games.RECORDS.put(key(client, leaderboardId), new LeaderboardScore(Games.Players.getCurrentPlayer(client), score));
		return new PendingResult<>(new SubmitScoreResult());
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	/** Each player's best, high to low, at most maxResults; all-time and public. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId,
			int span, int leaderboardCollection, int maxResults) {
		// Ranks from the top, not around the current player as Play Games' player-centered load
		// does; span and collection are ignored.
		LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer();
		if (!Games.ids("leaderboards").contains(leaderboardId))
			return new PendingResult<>(new LoadScoresResult(new Status("Unknown leaderboard " + leaderboardId), scores));
		for (Map.Entry<String, Object> record : Games.RECORDS.entrySet())
			if (record.getKey().startsWith("score/" + leaderboardId + "/"))
				scores.add((LeaderboardScore) record.getValue());
		scores.sort(new Comparator<LeaderboardScore>() {
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				return Long.compare(b.mScore, a.mScore);
			}
		});
		for (int i = 0; i < scores.size(); i++)
			scores.get(i).mRank = i + 1;
		scores.subList(Math.min(scores.size(), maxResults), scores.size()).clear();
		return new PendingResult<>(new LoadScoresResult(Status.SUCCESS, scores));
	}

	private static String key(GoogleApiClient client, String leaderboardId) {
		return "score/" + leaderboardId + "/" + Games.Players.getCurrentPlayer(client).getPlayerId();
	}
}
