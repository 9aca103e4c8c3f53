// Stand-in for Google Play services' turn-based multiplayer API: every call goes to the stand-in
// server (GamesServer) as the client's signed-in player; results reach callbacks on the main thread.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.List;

public class TurnBasedMultiplayer {

    public static class MatchResult implements Result {
        private final Status status;
        private final TurnBasedMatch match;

        MatchResult(int statusCode, TurnBasedMatch match) {
            this.status = new Status(statusCode);
            this.match = match;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public TurnBasedMatch getMatch() {
            return match;
        }
    }

    public static class InitiateMatchResult extends MatchResult {
        InitiateMatchResult(int statusCode, TurnBasedMatch match) {
            super(statusCode, match);
        }
    }

    public static class UpdateMatchResult extends MatchResult {
        UpdateMatchResult(int statusCode, TurnBasedMatch match) {
            super(statusCode, match);
        }
    }

    public static class LeaveMatchResult extends MatchResult {
        LeaveMatchResult(int statusCode, TurnBasedMatch match) {
            super(statusCode, match);
        }
    }

    public static class CancelMatchResult implements Result {
        private final Status status;
        private final String matchId;

        CancelMatchResult(int statusCode, String matchId) {
            this.status = new Status(statusCode);
            this.matchId = matchId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public String getMatchId() {
            return matchId;
        }
    }

    /** The loaded matches, one buffer per turn status asked for. */
    public static class LoadMatchesResponse {
        private final TurnBasedMatchBuffer[] byTurnStatus = new TurnBasedMatchBuffer[4];

        public TurnBasedMatchBuffer getMyTurnMatches() {
            return buffer(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
        }

        public TurnBasedMatchBuffer getCompletedMatches() {
            return buffer(TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE);
        }

        private TurnBasedMatchBuffer buffer(int turnStatus) {
            TurnBasedMatchBuffer buffer = byTurnStatus[turnStatus];
            return buffer == null ? new TurnBasedMatchBuffer(new ArrayList<TurnBasedMatch>()) : buffer;
        }

        public boolean hasData() {
            for (TurnBasedMatchBuffer buffer : byTurnStatus) {
                if (buffer != null && buffer.getCount() > 0) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class LoadMatchesResult implements Result {
        private final LoadMatchesResponse matches;

        LoadMatchesResult(LoadMatchesResponse matches) {
            this.matches = matches;
        }

        @Override
        public Status getStatus() {
            // The status is always STATUS_OK here, while the real result carries the actual
            // outcome of the load.
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public LoadMatchesResponse getMatches() {
            return matches;
        }
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers)
                .putExtra("allow_automatch", allowAutomatch);
    }

    public Intent getInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INBOX");
    }

    public PendingResult<InitiateMatchResult> createMatch(GoogleApiClient client, TurnBasedMatchConfig config) {
        TurnBasedMatch match = GamesServer.get().createMatch(player(client), config.invitedPlayerIds);
        return new PendingResult<>(new InitiateMatchResult(GamesStatusCodes.STATUS_OK, match));
    }

    public PendingResult<InitiateMatchResult> acceptInvitation(GoogleApiClient client, String invitationId) {
        int status = GamesServer.get().acceptInvitation(player(client), invitationId);
        return new PendingResult<>(new InitiateMatchResult(status, match(client, invitationId)));
    }

    public void dismissInvitation(GoogleApiClient client, String invitationId) {
        GamesServer.get().dismissInvitation(player(client), invitationId);
    }

    public PendingResult<UpdateMatchResult> takeTurn(GoogleApiClient client, String matchId, byte[] matchData,
                                                     String pendingParticipantId) {
        int status = GamesServer.get().takeTurn(player(client), matchId, matchData, pendingParticipantId);
        return new PendingResult<>(new UpdateMatchResult(status, match(client, matchId)));
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId) {
        return finishMatch(client, matchId, null, null);
    }

    public PendingResult<UpdateMatchResult> finishMatch(GoogleApiClient client, String matchId, byte[] matchData,
                                                        List<ParticipantResult> results) {
        // The participant results are ignored and never reach the server, unlike the real API,
        // which records them with the finished match.
        int status = GamesServer.get().finishMatch(player(client), matchId, matchData);
        return new PendingResult<>(new UpdateMatchResult(status, match(client, matchId)));
    }

    public PendingResult<CancelMatchResult> cancelMatch(GoogleApiClient client, String matchId) {
        int status = GamesServer.get().cancelMatch(player(client), matchId);
        return new PendingResult<>(new CancelMatchResult(status, matchId));
    }

    public PendingResult<InitiateMatchResult> rematch(GoogleApiClient client, String matchId) {
        TurnBasedMatch rematch = GamesServer.get().rematch(player(client), matchId);
        // Every null from the server is reported as STATUS_MATCH_ERROR_ALREADY_REMATCHED, whatever
        // the cause, while the real API can report other failure codes.
        return new PendingResult<>(new InitiateMatchResult(rematch == null
                ? GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED : GamesStatusCodes.STATUS_OK, rematch));
    }

    public PendingResult<LoadMatchesResult> loadMatchesByStatus(GoogleApiClient client, int[] matchTurnStatuses) {
        LoadMatchesResponse response = new LoadMatchesResponse();
        for (int turnStatus : matchTurnStatuses) {
            response.byTurnStatus[turnStatus] = new TurnBasedMatchBuffer(GamesServer.get().loadMatches(player(client), turnStatus));
        }
        return new PendingResult<>(new LoadMatchesResult(response));
    }

    private static String player(GoogleApiClient client) {
        return client.getPlayer().getPlayerId();
    }

    private static TurnBasedMatch match(GoogleApiClient client, String matchId) {
        return GamesServer.get().getMatch(player(client), matchId);
    }
}
