/*
 * Plays each mini game from its intro on the content the app generates. The tests read the
 * expected answers from the current MiniGame model and give them through views or chessboard
 * callbacks. They then check the result stored in the match for alice once the outro shows. setUp
 * leaves alice on the choose screen of a new match against bob, and play picks a type and starts
 * it.
 */
package com.obralia.chessduel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesServer;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.fragments.MiniGameFragmentWithBoard;
import com.obralia.chessduel.fragments.minigames.PositionMemorizerFragment;
import com.obralia.chessduel.fragments.result.MiniGameResultOnePlayerFragment;
import com.obralia.chessduel.interfaces.OnChessboardInteractionListener;
import com.obralia.chessduel.models.ChessDuelTurn;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultData;
import com.obralia.chessduel.views.Chessboard;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8-13: each mini game played from its intro on generated content, answered right through
 * its views, scored and stored in the match.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest {
    /**
     * A new driver is made for each test in setUp.
     */
    private AppDriver alice;

    @Before
    public void setUp() throws Exception {
        // Unlike MatchTest there is no 3 s wait after answering the picker; play and the tests go
        // on right away.
        AppDriver.resetApp();
        alice = AppDriver.start("alice");
        alice.click(R.id.btnNewMatch);
        alice.answer(new Intent().putStringArrayListExtra(Games.EXTRA_PLAYERS, new ArrayList<>(Collections.singletonList("bob"))));
    }

    /**
     * Returns the model that was just generated, whose elements give the expected answers.
     */
    private MiniGame play(MiniGameType type) {
        alice.activity.onNewMiniGameChosen(type);
        AppDriver.idle();
        alice.click(R.id.btnPlay);
        return alice.activity.getCurrentMiniGame();
    }

    private OnChessboardInteractionListener board() {
        // Throws ClassCastException if the top fragment is not a chessboard listener.
        return (OnChessboardInteractionListener) alice.top();
    }

    /** The result stored in the match, for alice, once the game is over and the outro shows. */
    private MiniGameResultData storedResult() {
        // Results are read only once the one-player outro shows.
        assertTrue(alice.top() instanceof MiniGameResultOnePlayerFragment);
        ChessDuelTurn turn = ChessDuelTurn.unpersist(GamesServer.get().getMatch("alice", alice.activity.getCurrentMatch().getMatchId()).getData());
        return turn.getCurrentMiniGame().getResultForPlayer(alice.activity.getCurrentPlayerParticipantId());
    }

    @Test
    public void boardMemorizerCountsTheTappedSquares() {
        MiniGame game = play(MiniGameType.BoardMemorizer);
        Chessboard chessboard = alice.activity.findViewById(R.id.chessboard);
        int index = 0;
        for (MiniGameElement element : game.getElementaryGames().get(0).getDataList()) {
            BoardField square = element.getSquare();
            assertEquals(square.toString(), ((TextView) alice.activity.findViewById(R.id.tvCurrentField)).getText().toString());
            if (index == 1) {
                touchInsideItsBottomRightCorner(chessboard, square);
            } else {
                // ordinal plus 1, modulo 64, gives a square other than the one asked for, wrapping
                // the last constant to the first.
                board().onSquareClicked(index == 0 ? BoardField.values()[(square.ordinal() + 1) % 64] : square);
            }
            index++;
            AppDriver.wait(1000);
        }
        MiniGameResultData result = storedResult();
        assertEquals(19, result.getCorrect());
        assertEquals(1, result.getWrong());

        // Width may be at most 800 and height must be exactly 600; the board measures itself
        // square at 600 by 600.
        chessboard.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        assertEquals(600, chessboard.getMeasuredWidth());
        assertEquals(600, chessboard.getMeasuredHeight());
    }

    /** A touch one pixel inside the square as the board draws it, past its colour bars. */
    private static void touchInsideItsBottomRightCorner(Chessboard chessboard, BoardField square) {
        // The board is drawn once onto an offscreen bitmap before the touch coordinates are worked
        // out.
        chessboard.draw(new Canvas(Bitmap.createBitmap(chessboard.getWidth(), chessboard.getHeight(), Bitmap.Config.ARGB_8888)));
        int bar = (int) chessboard.getResources().getDimension(R.dimen.board_colorbar_height);
        // Each square's edge is the board's shorter side less two colour bars, divided by 8. With
        // a 600-pixel board and 20-pixel bars, the edge is (600 - 40) / 8 = 70.
        int edge = (Math.min(chessboard.getWidth(), chessboard.getHeight()) - bar * 2) / 8;
        Point rankAndFile = square.getRankAndFile();
        // From white's side files run left to right and rank 0 is the bottom row. For e4 (rank 3,
        // file 4) that is column 4, row 4, so the touch falls at 20 + 5 * 70 - 1 = 369 on both
        // axes.
        int column = chessboard.isWhiteView() ? rankAndFile.y : 7 - rankAndFile.y;
        int row = chessboard.isWhiteView() ? 7 - rankAndFile.x : rankAndFile.x;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up event at the same point, with event times and meta state of 0, make
            // one tap.
            chessboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar + (column + 1) * edge - 1, bar + (row + 1) * edge - 1, 0));
        }
    }

    @Test
    public void squareColorCountsTheChosenColours() {
        MiniGame game = play(MiniGameType.SquareColor);
        for (MiniGameElement element : game.getElementaryGames().get(0).getDataList()) {
            // Each square is answered by its real colour, so all 20 count as right.
            alice.click(element.getSquare().isWhite() ? R.id.rlWhiteSquare : R.id.rlBlackSquare);
            AppDriver.wait(1000);
        }
        assertEquals(20, storedResult().getCorrect());
    }

    @Test
    public void positionMemorizerScoresTheRebuiltPosition() {
        alice.activity.onNewMiniGameChosen(MiniGameType.PositionMemorizer);
        AppDriver.idle();
        MiniGame game = alice.activity.getCurrentMiniGame();
        // The colour mode is set before play so that the game starts with it, which makes the
        // board flip when rebuilding begins.
        game.getElementaryGames().get(0).setGameColorMode(GameColorMode.BlackAndWhite);
        alice.click(R.id.btnPlay);
        Chessboard chessboard = alice.activity.findViewById(R.id.chessboard);
        assertTrue(chessboard.isWhiteView());
        int pieces = 0;
        alice.click(R.id.btnNext);
        // rebuilding it, the board is seen from the other side
        assertFalse(chessboard.isWhiteView());
        PositionMemorizerFragment fragment = (PositionMemorizerFragment) alice.top();
        for (MiniGameElement element : game.getElementaryGames().get(0).getDataList()) {
            BoardPiece piece = element.getPiece();
            // Empty squares are skipped. Because of short-circuit evaluation, pieces is counted
            // only for real pieces, and the first piece is left out, unplaced.
            if (piece == BoardPiece.none || pieces++ == 0) {
                continue;
            }
            fragment.onSquareClicked(element.getSquare());
            ((RadioButton) alice.activity.findViewById(piece.isWhite() ? R.id.btnWhite : R.id.btnBlack)).setChecked(true);
            int[] buttons = {R.id.ibPawn, R.id.ibKnight, R.id.ibBishop, R.id.ibRook, R.id.ibQueen, R.id.ibKing};
            // Integer division by two maps each value to one of six buttons, so two values share
            // each button.
            alice.click(buttons[piece.getValue() / 2]);
            AppDriver.wait(500);
        }
        // All 12 pieces are counted, and 11 of them were placed.
        assertEquals(12, pieces);
        // The first press submits the position; after a second's wait the next press moves on to
        // the outro.
        alice.click(R.id.btnNext);
        AppDriver.wait(1000);
        alice.click(R.id.btnNext);
        MiniGameResultData result = storedResult();
        // Of 64 squares, only the square of the piece left out counts as wrong.
        assertEquals(63, result.getCorrect());
        assertEquals(1, result.getWrong());
    }

    @Test
    public void compareMaterialScoresTheChosenSide() {
        MiniGame game = play(MiniGameType.CompareMaterial);
        for (ElementaryGame position : game.getElementaryGames()) {
            int white = 0;
            int black = 0;
            for (MiniGameElement element : position.getDataList()) {
                if (element.getPiece() != BoardPiece.none) {
                    if (element.getPiece().isWhite()) white += element.getPiece().getReinfeldValue();
                    else black += element.getPiece().getReinfeldValue();
                }
            }
            // The side with the greater Reinfeld total is the answer, and equal totals call for
            // the both-colours button.
            ChessColor more = white > black ? ChessColor.White : black > white ? ChessColor.Black : ChessColor.BlackAndWhite;
            int button = more == ChessColor.White ? R.id.btnWhite : more == ChessColor.Black ? R.id.btnBlack : R.id.btnBlackAndWhite;
            ((RadioButton) alice.activity.findViewById(button)).setChecked(true);
            // Lets the radio change be handled before btnNext reads it.
            AppDriver.idle();
            alice.click(R.id.btnNext);
        }
        assertEquals(6, storedResult().getCorrect());
    }

    @Test
    public void pieceLegalMovesScoresTheCount() {
        MiniGame game = play(MiniGameType.PieceLegalMoves);
        assertEquals(6, game.getElementaryGames().size());
        for (ElementaryGame position : game.getElementaryGames()) {
            ((DiscreteSeekBar) alice.activity.findViewById(R.id.seekbarFields)).setProgress(position.getLegalMovesForSelectedPiece().size());
            alice.click(R.id.btnNext);
            alice.click(R.id.btnNext);
        }
        assertEquals(6, storedResult().getCorrect());
    }

    @Test
    public void piecesAttackedScoresTheMarkedPieces() {
        MiniGame game = play(MiniGameType.PiecesAttacked);
        int attacked = 0;
        for (ElementaryGame position : game.getElementaryGames()) {
            // Each attacked field is tapped exactly once, so right answers equal taps and none are
            // wrong.
            for (BoardField field : position.getAttackedFields()) {
                board().onSquareClicked(field);
                attacked++;
            }
            alice.click(R.id.btnNext);
            alice.click(R.id.btnNext);
        }
        MiniGameResultData result = storedResult();
        assertEquals(attacked, result.getCorrect());
        assertEquals(0, result.getWrong());
    }
}
