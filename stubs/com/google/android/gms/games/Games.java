/* Stand-in for Play Games, a game's server: its game is defined in game.properties. */
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public final class Games {
	/** In the game's starting intent and onConnected's hint. */
	public static final String EXTRA_INVITATION = "invitation";
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Players Players = new Players();
	public static final GamesMetadata GamesMetadata = new GamesMetadata();
	public static final ResourceBundle GAME = ResourceBundle.getBundle("com.google.android.gms.games.game");
	/** The players' records, kept while the process lives. */
	public static final Map<String, Object> RECORDS = new HashMap<>();

	public static List<String> ids(String key) {
		return Arrays.asList(GAME.getString(key).split(","));
	}

	public static class Players {
		public Player getCurrentPlayer(GoogleApiClient client) {
			return new Player(client.getAccountName());
		}
	}

	public static class Player {
		private final String mAccountName;

		Player(String accountName) {
			mAccountName = accountName;
		}

		/** The same for the same account. */
		public String getPlayerId() {
			// Derived from the account name here, whereas Play Games assigns ids itself.
			return "g" + (mAccountName.hashCode() & 0xffffffffL);
		}

		public String getDisplayName() {
			return mAccountName.split("@")[0];
		}
	}

	public static class GamesMetadata {
		public Game getCurrentGame(GoogleApiClient client) {
			return new Game();
		}
	}

	public static class Game {
		public String getApplicationId() {
			return GAME.getString("applicationId");
		}

		public String getDisplayName() {
			return GAME.getString("displayName");
		}

		public String getDescription() {
			return GAME.getString("description");
		}

		public String getDeveloperName() {
			return GAME.getString("developerName");
		}

		public String getInstancePackageName() {
			return GAME.getString("instancePackageName");
		}

		public String getPrimaryCategory() {
			return GAME.getString("primaryCategory");
		}

		public String getSecondaryCategory() {
			return GAME.getString("secondaryCategory");
		}

		public Uri getHiResImageUri() {
			return Uri.parse(GAME.getString("hiResImageUri"));
		}

		public int getAchievementTotalCount() {
			return ids("achievements").size();
		}

		public int getLeaderboardCount() {
			return ids("leaderboards").size();
		}
	}
}
