package com.obralia.chessduel.basegameutils;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.gson.Gson;
import com.obralia.chessduel.R;
import com.obralia.chessduel.helper.PreferencesHelper;
import com.obralia.chessduel.models.ChessDuelSnapshotResult;
import com.obralia.chessduel.models.SnapshotData;

import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * Base of the game's activity: signs in to the games service, keeps the current match and does
 * the Elo bookkeeping. The player's Elo history is kept in a saved game (snapshot) as
 * SnapshotData, the current Elo being the last value, and mirrored in the preferences and on the
 * highscore leaderboard.
 */
public abstract class BaseGameActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks {
    public static final int INITIAL_ELO = 1200;
    private static final String SNAPSHOT_NAME = "chessduel_elo";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private GoogleApiClient mApiClient;
    private final GameHelper mGameHelper = new GameHelper();
    private boolean mSignedOutByUser = false;
    private ProgressDialog mProgressDialog;

    protected TurnBasedMatch mMatch;
    protected OnInvitationReceivedListener onInvitationReceivedListener;

    /**
     * @param requestedClients the games clients asked for, as a bit mask; the games service
     *                         stand-in offers all of them
     */
    public BaseGameActivity(int requestedClients) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = new GoogleApiClient(this, this);
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    @Override
    public void onConnected(Bundle connectionHint) {
        mGameHelper.onConnected(connectionHint);
        onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed() {
        onSignInFailed();
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public GameHelper getGameHelper() {
        return mGameHelper;
    }

    public void beginUserInitiatedSignIn() {
        mSignedOutByUser = false;
        mApiClient.connect();
    }

    public boolean isSignedIn() {
        return mApiClient.isConnected();
    }

    public void signOut() {
        mSignedOutByUser = true;
        if (isSignedIn()) {
            Games.signOut(mApiClient);
        }
    }

    /** Connects again after the connection was lost, unless the player signed out. */
    public void reconnectClient() {
        if (!mSignedOutByUser) {
            mApiClient.connect();
        }
    }

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public String getMyParticipantId(TurnBasedMatch match) {
        return match.getParticipantId(Games.Players.getCurrentPlayer(mApiClient).getPlayerId());
    }

    /** The opponent's participant id in the current match. */
    public String getNextParticipantId() {
        String myParticipantId = getMyParticipantId(mMatch);
        for (String participantId : mMatch.getParticipantIds()) {
            if (!participantId.equals(myParticipantId)) {
                return participantId;
            }
        }
        return null;
    }

    /** Opens the inbox; the match chosen there comes back in onActivityResult, request 1000. */
    public void onCheckGamesClicked() {
        startActivityForResult(Games.TurnBasedMultiplayer.getInboxIntent(mApiClient), 1000);
    }

    public void unlockAchievement(String achievementId) {
        Games.Achievements.unlock(mApiClient, achievementId);
    }

    private SnapshotData loadSnapshotData() {
        return parseSnapshotData(Games.Snapshots.load(mApiClient, SNAPSHOT_NAME).await());
    }

    /** The snapshot's Elo history, or null when there is none. */
    private static SnapshotData parseSnapshotData(Games.SnapshotsApi.LoadSnapshotResult result) {
        byte[] data = result.getData();
        SnapshotData snapshotData = data == null ? null : new Gson().fromJson(new String(data, UTF8), SnapshotData.class);
        return snapshotData == null || snapshotData.getEloValues() == null || snapshotData.getEloValues().isEmpty()
                ? null : snapshotData;
    }

    public void getCurrentPlayerEloFromSnapshot(final ChessDuelSnapshotResult callback) {
        Games.Snapshots.load(mApiClient, SNAPSHOT_NAME).setResultCallback(
                new ResultCallback<Games.SnapshotsApi.LoadSnapshotResult>() {
                    @Override
                    public void onResult(Games.SnapshotsApi.LoadSnapshotResult result) {
                        SnapshotData snapshotData = parseSnapshotData(result);
                        if (snapshotData == null) {
                            callback.onSnapshotDoesNotExist();
                        } else {
                            callback.onResultReceived(snapshotData.getEloValues().getLast());
                        }
                    }
                });
    }

    /** Appends the Elo to the player's Elo history in the snapshot. */
    public void writeCurrentPlayerEloToSnapshot(int elo) {
        appendEloToSnapshot(loadSnapshotData(), elo);
    }

    private void appendEloToSnapshot(SnapshotData snapshotData, int elo) {
        if (snapshotData == null) {
            snapshotData = new SnapshotData();
            snapshotData.setEloValues(new LinkedList<Integer>());
        }
        snapshotData.getEloValues().add(elo);
        Games.Snapshots.write(mApiClient, SNAPSHOT_NAME, new Gson().toJson(snapshotData).getBytes(UTF8));
    }

    /** A new player starts with 1200 in the snapshot, the preferences and on the leaderboard. */
    public void setInitialScore() {
        writeCurrentPlayerEloToSnapshot(INITIAL_ELO);
        PreferencesHelper.getInstance(this).setCurrentElo(INITIAL_ELO);
        Games.Leaderboards.submitScore(mApiClient, getString(R.string.leaderboard_highscore), INITIAL_ELO);
    }

    /**
     * Applies an Elo change to the snapshot, the preferences and the leaderboard. A match id
     * names a match the opponent finished, whose finish this confirms, so it is scored once.
     */
    public void changeEloCurrentPlayer(int eloDiff, String matchId) {
        SnapshotData snapshotData = loadSnapshotData();
        int currentElo = snapshotData != null ? snapshotData.getEloValues().getLast()
                : PreferencesHelper.getInstance(this).getCurrentElo();
        int newElo = (currentElo > 0 ? currentElo : INITIAL_ELO) + eloDiff;
        appendEloToSnapshot(snapshotData, newElo);
        PreferencesHelper.getInstance(this).setCurrentElo(newElo);
        Games.Leaderboards.submitScore(mApiClient, getString(R.string.leaderboard_highscore), newElo);
        if (matchId != null && !matchId.isEmpty()) {
            Games.TurnBasedMultiplayer.finishMatch(mApiClient, matchId);
        }
    }

    public void getCurrentPlayerMaxElo(ResultCallback<Leaderboards.LoadPlayerScoreResult> callback) {
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mApiClient, getString(R.string.leaderboard_highscore))
                .setResultCallback(callback);
    }

    /** The leaderboard keeps the highest Elo: a current Elo above it is submitted. */
    public void updateMaxElo(long elo, long maxElo) {
        if (elo > maxElo) {
            Games.Leaderboards.submitScore(mApiClient, getString(R.string.leaderboard_highscore), elo);
        }
    }

    public void removeSnapshotCurrentPlayer() {
        Games.Snapshots.delete(mApiClient, SNAPSHOT_NAME);
    }
}
