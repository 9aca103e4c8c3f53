/*
 * Plays three gameplay flows end to end: each mini game's demo, a timed game paused and then
 * resumed, and a game quit part-way. Every test starts from AppDriver.resetApp, builds a match
 * against bob through the MatchTest helpers, and drives the app by view id. It then checks two
 * things: the fragment left on top, and the match data read back from GamesServer and decoded with
 * ChessDuelTurn.unpersist.
 */
package com.obralia.chessduel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.MainFragment;
import com.obralia.chessduel.fragments.MiniGameFragment;
import com.obralia.chessduel.fragments.MiniGameIntroFragment;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.ChessDuelTurn;
import com.obralia.chessduel.models.MiniGameResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 14-16: demos of the six mini games, pausing and resuming, and quitting mid-game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no test depends on what an earlier one left behind.
        AppDriver.resetApp();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(AppDriver driver, int id) {
        return ((TextView) driver.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDemoPlaysOneElementAndStoresNothing() {
        // CompareMaterial is chosen here only so that its intro is showing and its demo can be
        // opened through btnDemo. Every other type is opened directly with showMiniGameDemo.
        AppDriver driver = MatchTest.newMatchAgainstBob(MiniGameType.CompareMaterial);
        // These are the match bytes before any demo runs. The last assertion compares them with
        // the bytes after all six demos, so no demo may write to the match.
        byte[] stored = GamesServer.get().getMatch("alice", MatchTest.matchId(driver)).getData();
        for (MiniGameType type : MiniGameType.values()) {
            if (type == MiniGameType.CompareMaterial) {
                driver.click(R.id.btnDemo);
            } else {
                // No button opens these demos from the current screen, so the activity method is
                // called directly and the main looper is drained with idle.
                driver.activity.showMiniGameDemo(type);
                AppDriver.idle();
            }
            MiniGameFragment demo = (MiniGameFragment) driver.top();
            assertTrue(demo.isDemoMode);
            if (type == MiniGameType.BoardMemorizer) {
                // the demo's first square is seen from black
                assertNotNull(SessionTest.findText(driver.activity.getWindow().getDecorView(), driver.activity.getString(R.string.you_are_black)));
            }
            // Answers one element at a time until the "demo finished" dialog appears. The
            // assertion below fails the test once more than five answers are needed, which stops a
            // demo that never ends from looping forever.
            for (int answer = 0; AppDriver.dialogTitled(driver.activity.getString(R.string.demo_finished)) == null; answer++) {
                assertTrue(answer < 5);
                // The square to tap is read from tvCurrentField and parsed with
                // BoardField.valueOf, so that text must match an enum constant's name exactly.
                if (type == MiniGameType.BoardMemorizer) {
                    ((OnChessboardInteractionListener) demo).onSquareClicked(BoardField.valueOf(text(driver, R.id.tvCurrentField)));
                } else if (type == MiniGameType.SquareColor) {
                    // The demo only has to finish, so white is always chosen whatever the square's
                    // real colour.
                    driver.click(R.id.rlWhiteSquare);
                } else {
                    // CompareMaterial needs a side selected before btnNext advances it; the other
                    // types just press btnNext.
                    if (type == MiniGameType.CompareMaterial) {
                        ((RadioButton) driver.activity.findViewById(R.id.btnWhite)).setChecked(true);
                    }
                    driver.click(R.id.btnNext);
                }
                // One second of simulated time lets the game move to its next element or show the
                // closing dialog.
                AppDriver.wait(1000);
            }
            AlertDialog finished = AppDriver.dialogTitled(driver.activity.getString(R.string.demo_finished));
            finished.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppDriver.idle();
            // Clears the dialogs that have been recorded, so that the next type's dialogTitled
            // lookup cannot find this old "demo finished" dialog and end its loop at once.
            org.robolectric.shadows.ShadowDialog.reset();
            assertTrue(driver.top() instanceof MiniGameIntroFragment);
        }
        assertEquals(new String(stored), new String(GamesServer.get().getMatch("alice", MatchTest.matchId(driver)).getData()));
    }

    @Test
    public void aPausedGameResumesAtItsElementAndTime() {
        // PieceLegalMoves is a timed game of several elements, each needing two btnNext presses.
        AppDriver driver = MatchTest.newMatchAgainstBob(MiniGameType.PieceLegalMoves);
        String matchId = MatchTest.matchId(driver);
        driver.click(R.id.btnPlay);
        // Finishes two elements (two presses each), so the resumed game should be on element 3 of
        // 6.
        for (int element = 0; element < 2; element++) {
            driver.click(R.id.btnNext);
            driver.click(R.id.btnNext);
        }
        // Lets 20 s of the clock run before stopping the activity; the pause is expected to be
        // written to the match when the driver stops.
        AppDriver.wait(20000);
        driver.stop();

        ChessDuelTurn turn = ChessDuelTurn.unpersist(GamesServer.get().getMatch("alice", matchId).getData());
        assertTrue(turn.getCurrentMiniGame().didLastUserPause());
        long left = turn.getCurrentMiniGame().getTimeAfterPauseInMillis();
        // The upper bound of 40000 allows for the time used by the clicks before the 20 s wait.
        assertTrue(left > 35000 && left <= 40000);

        driver = MatchTest.openFromInbox("alice", matchId);
        // The hint shows whole seconds by integer division; for example, 37400 ms left is shown as
        // 37.
        assertEquals(driver.activity.getString(R.string.you_paused_that_game_time_left) + left / 1000, text(driver, R.id.tvHintPause));
        driver.click(R.id.btnPlay);
        AppDriver.wait(1000);
        assertEquals("3/6", text(driver, R.id.tvProgress));
        String time = text(driver, R.id.tvTime);
        // One second after resuming, the clock should still read in the thirties, so the game
        // picks up from the stored remaining time.
        assertTrue(time, time.startsWith("00:3"));
        // Waiting out exactly the time left must end the game and show the one-player result.
        AppDriver.wait((int) left);
        assertTrue(driver.top() instanceof com.obralia.chessduel.fragments.result.MiniGameResultOnePlayerFragment);
    }

    @Test
    public void quittingCountsTheRestWrongAndCancelsOnlyTheCreatorsFirstRound() {
        AppDriver alice = MatchTest.newMatchAgainstBob(MiniGameType.BoardMemorizer);
        String matchId = MatchTest.matchId(alice);
        // Alice plays round 1 fully, so bob takes his turn on a round she has already finished.
        MatchTest.playCurrent(alice, true);
        alice.stop();

        AppDriver bob = MatchTest.openFromInbox("bob", matchId);
        bob.click(R.id.btnPlay);
        // Back asks for confirmation, and the positive button confirms quitting.
        bob.activity.onBackPressed();
        AlertDialog sure = AppDriver.dialogTitled(bob.activity.getString(R.string.are_you_sure));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(bob.top() instanceof MainFragment);
        TurnBasedMatch match = GamesServer.get().getMatch("bob", matchId);
        // After bob quits, the turn passes to alice.
        assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN, match.getTurnStatus());
        MiniGameResultData result = ChessDuelTurn.unpersist(match.getData()).getCurrentMiniGame().getResultForPlayer(match.getParticipantId("bob"));
        // Bob answered nothing, so all 20 elements count as wrong and none as right.
        assertEquals(0, result.getCorrect());
        assertEquals(20, result.getWrong());
        bob.stop();

        // Alice is now the match creator quitting her own first round, which cancels the whole
        // match instead of handing the turn over.
        alice = MatchTest.newMatchAgainstBob(MiniGameType.SquareColor);
        alice.click(R.id.btnPlay);
        alice.activity.onBackPressed();
        AppDriver.dialogTitled(alice.activity.getString(R.string.are_you_sure)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(TurnBasedMatch.MATCH_STATUS_CANCELED, GamesServer.get().getMatch("alice", MatchTest.matchId(alice)).getStatus());
        assertFalse(alice.top() instanceof MiniGameFragment);
    }
}
