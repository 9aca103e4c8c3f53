/*
 * Runs under Robolectric so that GameFactory can be given an application context. A private helper
 * replays moves from the standard start position by matching each one against chesspresso's
 * generated legal moves. The tests then check one piece's legal targets, including castling. They
 * also check the set of captures open to the side to move, including en passant, and the random
 * positions GameFactory builds.
 */
package com.obralia.chessduel;

import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.factories.GameFactory;
import com.obralia.chessduel.helper.ChesspressoHelper;
import com.obralia.chessduel.models.ChessboardField;
import com.obralia.chessduel.models.GamePosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import chesspresso.game.Game;
import chesspresso.game.GameModel;
import chesspresso.move.IllegalMoveException;
import chesspresso.position.Position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chess rules the mini games rest on, through ChesspressoHelper and GameFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessRulesTest {

    /** Plays moves given as "e2e4" on a new game's position. */
    private static Position play(String... moves) throws IllegalMoveException {
        Position position = new Game(new GameModel()).getPosition();
        for (String move : moves) {
            // BoardField ordinals equal chesspresso square indices, so "e2" maps straight to 1 * 8
            // + 4 = 12.
            int from = BoardField.valueOf(move.substring(0, 2)).ordinal();
            int to = BoardField.valueOf(move.substring(2, 4)).ordinal();
            int stone = position.getStone(from);
            // A candidate matches when, after it is played, the from square is empty and the to
            // square holds the moved stone; breaking before undoMove leaves that move on the
            // board.
            boolean played = false;
            for (short candidate : position.getAllMoves()) {
                position.doMove(candidate);
                if (!played && position.getStone(from) == 0 && position.getStone(to) == stone) {
                    played = true;
                    break;
                }
                // A candidate that does not match is taken back, so the next one is tried on the
                // unchanged position.
                position.undoMove();
            }
            // Fails with the move text as the message when no legal move matches it.
            assertTrue(move, played);
        }
        return position;
    }

    @Test
    public void legalMovesOfAPieceIncludeCastlingAndSkipItsTwin() throws Exception {
        Position start = play();
        // The third argument holds b1, the other knight's square; the expected result is only g1's
        // targets, f3 and h3.
        assertEquals(new HashSet<>(Arrays.asList(BoardField.f3, BoardField.h3)), new HashSet<>(
                ChesspressoHelper.getLegalMovesForPiece(start, BoardField.g1.ordinal(), Collections.singletonList(BoardField.b1.ordinal()))));
        // The start position has 20 legal moves: 16 pawn moves and 4 knight moves.
        assertEquals(20, start.getAllMoves().length);

        // After e4 e5 Nf3 Nc6 Bc4 Bc5 it is White's move and f1 and g1 are empty, so the king's
        // targets are e2, f1 and g1, the last by castling.
        Position italian = play("e2e4", "e7e5", "g1f3", "b8c6", "f1c4", "f8c5");
        assertEquals(new HashSet<>(Arrays.asList(BoardField.e2, BoardField.f1, BoardField.g1)), new HashSet<>(
                ChesspressoHelper.getLegalMovesForPiece(italian, BoardField.e1.ordinal(), Collections.<Integer>emptyList())));
        assertEquals(BoardPiece.kingWhite, BoardPiece.getBoardPieceByChesspressoStone(italian.getStone(BoardField.e1.ordinal())));
    }

    @Test
    public void attackedSquaresAreThePiecesTheSideToMoveCanCapture() throws Exception {
        // After e4 d5 the only capture White has is the e4 pawn taking on d5.
        assertEquals(Collections.singleton(BoardField.d5), ChesspressoHelper.getAttackedBoardfields(play("e2e4", "d7d5")));
        Position scandinavian = play("e2e4", "d7d5", "e4d5", "d8d5", "b1c3");
        // With Black to move, the queen on d5 has three captures: a2 along c4 and b3, d2 down the
        // d-file, and g2 through the emptied e4 and f3.
        assertEquals(new HashSet<>(Arrays.asList(BoardField.a2, BoardField.d2, BoardField.g2)),
                ChesspressoHelper.getAttackedBoardfields(scandinavian));
        assertEquals(BoardPiece.queenBlack, BoardPiece.getBoardPieceByChesspressoStone(scandinavian.getStone(BoardField.d5.ordinal())));
        // The start position offers White no capture.
        assertTrue(ChesspressoHelper.getAttackedBoardfields(play()).isEmpty());
        // After e4 h6 e5 d5 White's only capture is en passant from e5; the expected set is d5,
        // the captured pawn's square, not d6 where the pawn lands.
        assertEquals(Collections.singleton(BoardField.d5), ChesspressoHelper.getAttackedBoardfields(play("e2e4", "h7h6", "e4e5", "d7d5")));
    }

    @Test
    public void randomPositionsHaveTheAskedNumberOfPieces() {
        GameFactory factory = GameFactory.getInstance(RuntimeEnvironment.getApplication());
        GamePosition position = factory.getRandomGamePosition(12, false, false);
        // A position asked for with 12 pieces has exactly 12 occupied squares among its 64 fields.
        assertEquals(12, position.getFieldsWithPieces().size());
        assertEquals(64, position.getFields().size());

        GamePosition attacked = factory.getRandomGamePosition(16, false, true);
        // With the third flag set, the position must have at least one attacked square, and each
        // attacked square holds a piece.
        assertFalse(attacked.getAttackedSquares().isEmpty());
        for (BoardField square : attacked.getAttackedSquares()) {
            assertTrue(attacked.getPieceBySquare(square) != BoardPiece.none);
        }

        GamePosition withMoves = factory.getRandomGamePosition(10, true, false);
        ChessboardField movable = withMoves.getRandomFieldWithMovablePiece();
        // With the second flag set, a field picked as holding a movable piece has a non-empty list
        // of moves.
        assertFalse(withMoves.getMovesForPieces().get(movable.getBoardField()).isEmpty());
    }
}
