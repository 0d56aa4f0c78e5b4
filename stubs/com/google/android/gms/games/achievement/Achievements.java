/* Stand-in for Play Games' achievements: see Games. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

public class Achievements {
	/**
	 * Empty here; Play Games' result also gives a status and the achievement id.
	 */
	public static class UpdateAchievementResult {
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return incrementImmediate(client, id, total(id));
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		Integer steps = (Integer) Games.RECORDS.get(key(client, id));
		Games.RECORDS.put(key(client, id), Math.min((steps == null ? 0 : steps) + numSteps, total(id)));
		return new PendingResult<>(new UpdateAchievementResult());
	}

	/** A hidden achievement with a record, even of no steps, is revealed. */
	public void reveal(GoogleApiClient client, String id) {
		incrementImmediate(client, id, 0);
	}

	/** The achievements screen: its extras give the player's state of each. */
	public Intent getAchievementsIntent(GoogleApiClient client) {
		// The extras carry each achievement's state, which the real screen's intent does not.
		Intent intent = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		for (String id : Games.ids("achievements")) {
			Integer steps = (Integer) Games.RECORDS.get(key(client, id));
			intent.putExtra(id, steps == null && Games.ids("hidden").contains(id) ? "hidden"
					: steps != null && steps == total(id) ? "unlocked" : "revealed");
		}
		return intent;
	}

	private static int total(String id) {
		return Games.GAME.containsKey("steps." + id) ? Integer.parseInt(Games.GAME.getString("steps." + id)) : 1;
	}

	private static String key(GoogleApiClient client, String id) {
		return "achievement/" + id + "/" + Games.Players.getCurrentPlayer(client).getPlayerId();
	}
}
