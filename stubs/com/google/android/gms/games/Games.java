// Stand-in for Google Play services' games client entry points. Each API hands its calls to the
// in-process GamesServer as the signed-in player of the given client. The host's own screens
// (select opponents, inbox, leaderboard, achievements) are not rebuilt: their intents are plain
// actions, answered through onActivityResult.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

public final class Games {
    public static final String EXTRA_PLAYERS = "players";

    public static final PlayersApi Players = new PlayersApi();
    public static final InvitationsApi Invitations = new InvitationsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final SnapshotsApi Snapshots = new SnapshotsApi();
    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards();
    public static final com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer TurnBasedMultiplayer =
            new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer();

    private Games() {
    }

    /**
     * This returns nothing and disconnects the client, while the Play services signOut gives a
     * PendingResult and leaves the client connected. The invitation listener is dropped first,
     * while getPlayer can still answer.
     */
    public static void signOut(GoogleApiClient client) {
        GamesServer.get().unregisterInvitationListener(client.getPlayer().getPlayerId());
        client.disconnect();
    }

    public static class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.getPlayer();
        }
    }

    public static class InvitationsApi {
        public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
            GamesServer.get().registerInvitationListener(client.getPlayer().getPlayerId(), listener);
        }
    }

    public static class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public void unlock(GoogleApiClient client, String achievementId) {
            GamesServer.get().unlockAchievement(client.getPlayer().getPlayerId(), achievementId);
        }
    }

    /** Saved games: named byte arrays per player. */
    public static class SnapshotsApi {
        public static class LoadSnapshotResult implements Result {
            private final byte[] data;

            LoadSnapshotResult(byte[] data) {
                this.data = data;
            }

            @Override
            public Status getStatus() {
                return new Status(data == null ? GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND : GamesStatusCodes.STATUS_OK);
            }

            public byte[] getData() {
                return data;
            }
        }

        public PendingResult<LoadSnapshotResult> load(GoogleApiClient client, String name) {
            return new PendingResult<>(new LoadSnapshotResult(
                    GamesServer.get().loadSnapshot(client.getPlayer().getPlayerId(), name)));
        }

        public PendingResult<Status> write(GoogleApiClient client, String name, byte[] data) {
            GamesServer.get().writeSnapshot(client.getPlayer().getPlayerId(), name, data);
            return new PendingResult<>(new Status(GamesStatusCodes.STATUS_OK));
        }

        public PendingResult<Status> delete(GoogleApiClient client, String name) {
            boolean deleted = GamesServer.get().deleteSnapshot(client.getPlayer().getPlayerId(), name);
            return new PendingResult<>(new Status(deleted ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND));
        }
    }
}
