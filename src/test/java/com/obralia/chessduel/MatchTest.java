/*
 * Plays whole matches between alice and bob, each taking turns on AppDriver instances that share
 * GamesServer state. Static helpers create a match, reopen it from the inbox, play or time out the
 * current round, and move through the outro. Other tests reuse them, and their order matters:
 * every hand-over goes through stop on one driver and openFromInbox on the other. The tests check
 * match status and turn status, dialogs, result screens, Elo in PreferencesHelper, leaderboard
 * scores and achievements.
 */
package com.obralia.chessduel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.ChooseMiniGameFragment;
import com.obralia.chessduel.fragments.MiniGameIntroFragment;
import com.obralia.chessduel.fragments.result.GameResultFragment;
import com.obralia.chessduel.fragments.result.MiniGameResultAllPlayersFragment;
import com.obralia.chessduel.helper.GameHelper;
import com.obralia.chessduel.helper.PreferencesHelper;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.ChessDuelTurn;
import com.obralia.chessduel.models.MiniGameElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 4-7 and 17-20: a match between alice and bob, each in turn, from "New match" to its
 * game result and the Elo bookkeeping on both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    /**
     * The leaderboard id under which alice's score is read after the match.
     */
    static final String LEADERBOARD = "leaderboard_highscore";

    @Before
    public void setUp() throws Exception {
        AppDriver.resetApp();
    }

    /**
     * Opens the player picker through btnNewMatch and answers it with bob as the only invitee. The
     * 3 s wait lets the match be created; the caller is left on ChooseMiniGameFragment.
     */
    static AppDriver newMatchAgainstBob() {
        AppDriver alice = AppDriver.start("alice");
        alice.click(R.id.btnNewMatch);
        alice.answer(new Intent().putStringArrayListExtra(Games.EXTRA_PLAYERS, new ArrayList<>(Collections.singletonList("bob"))));
        AppDriver.wait(3000);
        return alice;
    }

    /** A new match against bob in which alice chose the given mini game: its intro shows. */
    static AppDriver newMatchAgainstBob(MiniGameType choice) {
        AppDriver alice = newMatchAgainstBob();
        // Calls the choice callback directly instead of tapping a card, so the caller decides the
        // type.
        alice.activity.onNewMiniGameChosen(choice);
        AppDriver.idle();
        return alice;
    }

    static String matchId(AppDriver driver) {
        return driver.activity.getCurrentMatch().getMatchId();
    }

    /** The player opens the match from the inbox (accepting it if invited), as the host returns it. */
    static AppDriver openFromInbox(String player, String matchId) {
        // The order here matters. The inbox is opened first, then the invitation is accepted on
        // the server, and only then is the match read to build the answer intent, so the intent
        // carries the match as it stands after acceptance.
        AppDriver driver = AppDriver.start(player);
        driver.click(R.id.btnCheckGames);
        GamesServer.get().acceptInvitation(player, matchId);
        driver.answer(new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, GamesServer.get().getMatch(player, matchId)));
        AppDriver.wait(3000);
        return driver;
    }

    /** Plays a board memorizer right, or lets any mini game run out of time. */
    static void playCurrent(AppDriver driver, boolean well) {
        // Both branches start the game with btnPlay first.
        driver.click(R.id.btnPlay);
        if (well) {
            // Only the first elementary game's squares are tapped in order, with a second between
            // taps. This right answer fits the board memorizer; other types may not be answered by
            // it.
            for (MiniGameElement element : driver.activity.getCurrentMiniGame().getElementaryGames().get(0).getDataList()) {
                ((OnChessboardInteractionListener) driver.top()).onSquareClicked(element.getSquare());
                AppDriver.wait(1000);
            }
        } else {
            // 61 s is expected to outlast the game's clock, so the caller ends up on the outro.
            AppDriver.wait(61000);
        }
    }

    /** Finishes the outro and, on the choose screen, picks the given mini game. */
    static void next(AppDriver driver, MiniGameType choice) {
        // btnExit leaves the outro. With a null choice the caller checks for itself which screen
        // follows.
        driver.click(R.id.btnExit);
        AppDriver.wait(3000);
        if (choice != null) {
            assertTrue(driver.top() instanceof ChooseMiniGameFragment);
            driver.activity.onNewMiniGameChosen(choice);
            AppDriver.idle();
        }
    }

    /** Three rounds of board memorizer-like games: alice answers all right, bob runs out of time. */
    static String playMatchAliceWins() {
        AppDriver alice = newMatchAgainstBob(MiniGameType.BoardMemorizer);
        String matchId = matchId(alice);
        playCurrent(alice, true);
        alice.stop();

        AppDriver bob = openFromInbox("bob", matchId);
        playCurrent(bob, false);
        next(bob, MiniGameType.SquareColor);
        playCurrent(bob, false);
        bob.stop();

        alice = openFromInbox("alice", matchId);
        // Bob already chose round 2, so after her outro alice goes straight to its intro, not to
        // the choose screen.
        next(alice, null);
        assertTrue(alice.top() instanceof MiniGameIntroFragment);
        alice.click(R.id.btnPlay);
        AppDriver.wait(61000);
        next(alice, MiniGameType.PositionMemorizer);
        playCurrent(alice, false);
        alice.stop();
        return matchId;
    }

    @Test
    public void newMatchStartsWithTheCreatorsEloAndOffersThreeUnplayedGames() {
        AppDriver alice = newMatchAgainstBob();
        assertTrue(alice.top() instanceof ChooseMiniGameFragment);
        // The creator's rating at match start is saved in the turn; 1200 is what a fresh alice
        // has.
        assertEquals(1200, alice.activity.getTurnData().getScoreMatchCreatorOnMatchStart());
        assertTrue(GamesServer.get().isUnlocked("alice", "achievement_start_your_first_chessduel"));
        assertTrue(((TextView) alice.activity.findViewById(R.id.tvHeading)).getText().toString().endsWith("1 vs Bob"));

        // The offered games vary, so the chosen type is read back from the activity rather than
        // assumed.
        alice.click(R.id.cardViewSecondGame);
        assertTrue(alice.top() instanceof MiniGameIntroFragment);
        MiniGameType chosen = alice.activity.getCurrentMiniGame().getMiniGameType();
        assertEquals("Round 1: " + chosen.toString(alice.activity),
                ((TextView) alice.activity.findViewById(R.id.tvNameMiniGame)).getText().toString());
        TurnBasedMatch stored = GamesServer.get().getMatch("alice", matchId(alice));
        assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, stored.getTurnStatus());
        // The chosen type must already be stored in the match on the server, while the turn is
        // still alice's.
        assertEquals(chosen, ChessDuelTurn.unpersist(stored.getData()).getCurrentMiniGame().getMiniGameType());
    }

    @Test
    public void checkGamesShowsWhatFitsTheMatchStatus() {
        AppDriver alice = newMatchAgainstBob(MiniGameType.SquareColor);
        String matchId = matchId(alice);
        alice.stop();

        AppDriver bob = AppDriver.start("bob");
        bob.click(R.id.btnCheckGames);
        // Bob opens the match without accepting the invitation, and the app shows the waiting
        // message.
        bob.answer(new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, GamesServer.get().getMatch("bob", matchId)));
        assertEquals(bob.activity.getString(R.string.waiting_for_invitations), messageOfLastDialog());
        bob.stop();

        // Once he has accepted, alice has still not played her round, so bob is told it is not his
        // turn.
        bob = openFromInbox("bob", matchId);
        assertEquals(bob.activity.getString(R.string.not_your_turn), messageOfLastDialog());
        bob.stop();

        alice = openFromInbox("alice", matchId);
        assertTrue(alice.top() instanceof MiniGameIntroFragment);
        assertEquals(1200, alice.activity.getTurnData().getScoreMatchCreatorOnMatchStart());
        // The match is cancelled on the server while alice is away; reopening it must show the
        // cancelled message.
        GamesServer.get().cancelMatch("alice", matchId);
        alice.stop();
        alice = AppDriver.start("alice");
        alice.click(R.id.btnCheckGames);
        alice.answer(new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, GamesServer.get().getMatch("alice", matchId)));
        assertEquals(alice.activity.getString(R.string.game_was_canceled), messageOfLastDialog());
    }

    /**
     * Throws NullPointerException if no alert dialog has been shown.
     */
    static String messageOfLastDialog() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMatchEndsWithNewEloForBothAndTheWinnerScoresOnSignIn() {
        String matchId = playMatchAliceWins();

        // bob finished the match: his result screen and his Elo.
        AppDriver bob = openFromInbox("bob", matchId);
        // Bob plays out the last round by letting it time out, which completes the match.
        next(bob, null);
        playCurrent(bob, false);
        bob.click(R.id.btnExit);
        AppDriver.wait(3000);
        assertTrue(bob.activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GameResultFragment);
        // Point x is the creator (alice) and y is bob, with the result given from alice's side.
        // From 1200 and 1200 a win gives x 1216 and y 1184, so bob's heading should end "1184
        // (-16)".
        Point elo = GameHelper.calculateNewEloValues(new Point(1200, 1200), GameResult.Win);
        assertEquals(elo.y, PreferencesHelper.getInstance(bob.activity).getCurrentElo());
        String heading = ((TextView) bob.activity.findViewById(R.id.tvHeading)).getText().toString();
        assertTrue(heading, heading.startsWith("LOSS") && heading.endsWith(elo.y + " (" + (elo.y - 1200) + ")"));
        assertEquals("Alice", ((TextView) bob.activity.findViewById(R.id.tvNameOpponentPlayer)).getText().toString());
        ChessDuelTurn turn = ChessDuelTurn.unpersist(GamesServer.get().getMatch("bob", matchId).getData());
        // Alice's participant id is read from her own view of the match.
        assertEquals(GameResult.Win, turn.getGameResultForParticipantId(GamesServer.get().getMatch("alice", matchId).getParticipantId("alice")));
        assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, GamesServer.get().getMatch("bob", matchId).getStatus());
        bob.stop();

        // alice signs in: the match bob finished is scored once and the gain shown.
        AppDriver alice = AppDriver.start("alice");
        // At sign-in, alice's copy of the finished match is scored and reported in the Elo update
        // dialog.
        assertEquals(alice.activity.getString(R.string.elo_update),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(elo.x, PreferencesHelper.getInstance(alice.activity).getCurrentElo());
        assertEquals(alice.activity.getString(R.string.current_elo) + elo.x,
                ((TextView) alice.activity.findViewById(R.id.tvCurrentElo)).getText().toString());
        assertEquals(Long.valueOf(elo.x), GamesServer.get().getScore("alice", LEADERBOARD));
        assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE, GamesServer.get().getMatch("alice", matchId).getTurnStatus());
        alice.stop();
        // Starting again must not apply the same Elo change twice.
        AppDriver.start("alice");
        assertEquals(elo.x, PreferencesHelper.getInstance(alice.activity).getCurrentElo());
    }

    @Test
    public void openingAMatchTheOpponentFinishedAppliesTheEloChange() {
        String matchId = playMatchAliceWins();
        AppDriver bob = openFromInbox("bob", matchId);
        next(bob, null);
        playCurrent(bob, false);
        bob.stop();

        // alice starts the app from the match's notification.
        AppDriver alice = AppDriver.start("alice", new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH,
                GamesServer.get().getMatch("alice", matchId)));
        Point elo = GameHelper.calculateNewEloValues(new Point(1200, 1200), GameResult.Win);
        assertEquals(elo.x, PreferencesHelper.getInstance(alice.activity).getCurrentElo());
        // She first sees the last round's result for both players; btnExit then leads to the game
        // result.
        assertTrue(alice.top() instanceof MiniGameResultAllPlayersFragment);
        alice.click(R.id.btnExit);
        AppDriver.wait(3000);
        assertTrue(alice.activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GameResultFragment);
        assertTrue(((TextView) alice.activity.findViewById(R.id.tvHeading)).getText().toString().startsWith("WIN"));
        assertTrue(GamesServer.get().isUnlocked("alice", "achievement_win_your_first_chessduel"));
        assertFalse(GamesServer.get().getMatch("alice", matchId).getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
        // The result pager has three pages for this three-round match.
        assertEquals(3, ((android.support.v4.view.ViewPager) alice.activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        // an invitation does not interrupt the result screen
        String invitation = GamesServer.get().createMatch("bob", Collections.singletonList("alice")).getMatchId();
        // Bob makes a new match with alice and takes his turn, passing it to "p_2". The result
        // screen must not be interrupted by an invitation dialog.
        GamesServer.get().takeTurn("bob", invitation, new ChessDuelTurn().persist(), "p_2");
        AppDriver.idle();
        assertNull(AppDriver.dialogTitled(alice.activity.getString(R.string.new_invitation)));
        alice.stop();

        // with its saved rating deleted, the result shows the rating kept on the device
        alice = AppDriver.start("alice");
        // Deletes the saved rating before reopening the match; the heading must still show elo.x,
        // the rating kept on the device.
        alice.click(R.id.btnDeleteSnapshot);
        alice.click(R.id.btnCheckGames);
        alice.answer(new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, GamesServer.get().getMatch("alice", matchId)));
        alice.click(R.id.btnExit);
        AppDriver.wait(3000);
        String heading = ((TextView) alice.activity.findViewById(R.id.tvHeading)).getText().toString();
        assertTrue(heading, heading.startsWith("WIN") && heading.contains(" " + elo.x + " ("));
    }

    @Test
    public void automatchPairsWithAnotherPlayer() {
        AppDriver alice = AppDriver.start("alice");
        alice.click(R.id.btnNewMatch);
        // An empty player list asks for an automatch, and the opponent found is bob.
        alice.answer(new Intent().putStringArrayListExtra(Games.EXTRA_PLAYERS, new ArrayList<String>()));
        assertTrue(alice.top() instanceof ChooseMiniGameFragment);
        assertEquals("Bob", alice.activity.getOpponentDisplayName());
    }

    @Test
    public void threeCompletedMatchesUnlockAnAchievementAtSignIn() {
        for (int i = 0; i < 3; i++) {
            // Three matches are created and finished directly on the server, without the UI.
            // Signing in must count them and unlock the achievement.
            String matchId = GamesServer.get().createMatch("alice", Collections.singletonList("bob")).getMatchId();
            GamesServer.get().finishMatch("alice", matchId, new ChessDuelTurn().persist());
        }
        AppDriver.start("alice");
        assertTrue(GamesServer.get().isUnlocked("alice", "achievement_finish_three_matches"));
    }
}
