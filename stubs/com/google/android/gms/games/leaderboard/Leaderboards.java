// Stand-in for Google Play services' leaderboards: best score per player on the stand-in server.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesStatusCodes;

public class Leaderboards {
    public static class LeaderboardScore {
        private final long rawScore;
        private final long rank;

        LeaderboardScore(long rawScore, long rank) {
            this.rawScore = rawScore;
            this.rank = rank;
        }

        public long getRawScore() {
            return rawScore;
        }

        public long getRank() {
            return rank;
        }

        public String getDisplayRank() {
            return "#" + rank;
        }
    }

    public static class LoadPlayerScoreResult implements Result {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        @Override
        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        /** Null while the player has no score on the leaderboard. */
        public LeaderboardScore getScore() {
            return score;
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    /**
     * Higher always counts as better here, whatever sort order the real leaderboard was set up
     * with.
     */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        GamesServer.get().submitScore(client.getPlayer().getPlayerId(), leaderboardId, score);
    }

    /**
     * This takes no time span or collection, unlike the real call, and ranks the player's best
     * score against everyone's on one shared board.
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId) {
        GamesServer server = GamesServer.get();
        Long score = server.getScore(client.getPlayer().getPlayerId(), leaderboardId);
        return new PendingResult<>(new LoadPlayerScoreResult(
                score == null ? null : new LeaderboardScore(score, server.getRank(leaderboardId, score))));
    }
}
