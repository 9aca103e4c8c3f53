/*
 * Checks the rules the model and helpers apply, without driving the app screens. Small helpers
 * build result data, a MiniGame with one elementary game, and chessboard fields with a placed
 * piece. The tests then check square numbering and colours, how rounds and matches are won, the
 * Elo update, time and accuracy formatting, and how a rebuilt position is evaluated on a
 * Chessboard made with the application context.
 */
package com.obralia.chessduel;

import android.content.Context;
import android.graphics.Point;

import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.BoardPiece;
import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.enums.PiecesEvaluation;
import com.obralia.chessduel.helper.Formatter;
import com.obralia.chessduel.helper.GameHelper;
import com.obralia.chessduel.models.ChessDuelTurn;
import com.obralia.chessduel.models.ChessboardField;
import com.obralia.chessduel.models.ChessboardPiece;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.GamePosition;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameElement;
import com.obralia.chessduel.models.MiniGameResultData;
import com.obralia.chessduel.models.MiniGameResultElementar;
import com.obralia.chessduel.models.minigames.PositionMemoResultElementar;
import com.obralia.chessduel.models.minigames.SquareColorGame;
import com.obralia.chessduel.views.Chessboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: squares, results, rounds, Elo, formatting and board evaluation.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The application context needed to create pieces and a Chessboard outside any activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void squaresAreNumberedAndColouredAsOnTheBoard() {
        // sqi is rank * 8 + file, so e4 (rank 3, file 4) is 28, and getRankAndFile gives
        // Point(rank, file).
        assertEquals(BoardField.a1, BoardField.getBoardFieldBySqi(0));
        assertEquals(BoardField.h1, BoardField.getBoardFieldBySqi(7));
        assertEquals(BoardField.e4, BoardField.getBoardFieldBySqi(28));
        assertEquals(BoardField.e4, BoardField.getBoardFieldByRankAndFile(3, 4));
        assertEquals(new Point(3, 4), BoardField.e4.getRankAndFile());
        // Number is file * 8 + rank, so 16 is file c, rank 1.
        assertEquals(BoardField.c1, BoardField.getBoardFieldByNumber(2 * 8));
        assertEquals("c", BoardField.getBoardFieldByNumber(2 * 8).toString().substring(0, 1));
        // A square is light when rank plus file is odd: h1 (0 + 7) and e4 (3 + 4) are light, while
        // a1, d4 (3 + 3) and h8 (7 + 7) are dark.
        assertFalse(BoardField.a1.isWhite());
        assertTrue(BoardField.h1.isWhite());
        assertTrue(BoardField.e4.isWhite());
        assertFalse(BoardField.d4.isWhite());
        assertFalse(BoardField.h8.isWhite());
    }

    private static MiniGameResultData result(int correct, int wrong, long time) {
        MiniGameResultData data = new MiniGameResultData();
        data.setCorrect(correct);
        data.setWrong(wrong);
        data.setTime(time);
        return data;
    }

    @Test
    public void roundResultsAreDecidedByCorrectAnswersThenTime() {
        // More right answers win whatever the time, so 5 in 60 s beats 4 in 1 s.
        assertEquals(GameResult.Win, result(5, 0, 60000).compareReturnResultForThis(result(4, 0, 1000)));
        assertEquals(GameResult.Defeat, result(4, 9, 1000).compareReturnResultForThis(result(5, 0, 60000)));
        // With equal right answers the faster side wins and wrong answers are ignored. With equal
        // time it is a draw even if the wrong counts differ.
        assertEquals(GameResult.Win, result(5, 1, 30000).compareReturnResultForThis(result(5, 0, 40000)));
        assertEquals(GameResult.Defeat, result(5, 0, 40000).compareReturnResultForThis(result(5, 0, 30000)));
        assertEquals(GameResult.Draw, result(5, 0, 40000).compareReturnResultForThis(result(5, 3, 40000)));
        // Accuracy is right over right plus wrong: 3 of 4 is 75, and no answers gives 0 rather
        // than a division error.
        assertEquals(75f, result(3, 1, 0).getAccuracyInPercent(), 0.001);
        assertEquals(0f, result(0, 0, 0).getAccuracyInPercent(), 0.001);
        // 2 of 3 is 66.67 and shows as "66%", so the fraction is cut off, not rounded up.
        assertEquals("66%", Formatter.formatAccuracy(result(2, 1, 0).getAccuracyInPercent()));
    }

    private static MiniGame game(MiniGameType type, MiniGameResultElementar... results) {
        // A SquareColorGame is used as the model whatever type is set, and every result goes into
        // one elementary game.
        MiniGame game = new SquareColorGame();
        game.setMiniGameType(type);
        ElementaryGame elementaryGame = new ElementaryGame();
        for (MiniGameResultElementar result : results) {
            elementaryGame.addResult(result);
        }
        game.setElementaryGames(new LinkedList<>(Arrays.asList(elementaryGame)));
        return game;
    }

    @Test
    public void miniGameResultsAreTotalledCappedAndFinishedOnlyByBothPlayers() {
        MiniGame game = game(MiniGameType.SquareColor, new MiniGameResultElementar("p_1", 40000, 3, 1),
                new MiniGameResultElementar("p_1", 30000, true));
        // p_1's two results add up to 3 + 1 right and 1 wrong. Their times of 40000 + 30000 =
        // 70000 are capped at 60000, and the boolean result counts one right answer.
        MiniGameResultData p1 = game.getResultForPlayer("p_1");
        assertEquals(4, p1.getCorrect());
        assertEquals(1, p1.getWrong());
        assertEquals(60000, p1.getTime());
        assertFalse(game.didAllPlayersFinish());
        assertTrue(game.isGameAlreadyStarted());

        // With p_2 added, both sides have 4 right; p_2 took 50000 against p_1's capped 60000, so
        // p_2 wins.
        game.getElementaryGames().get(0).addResult(new MiniGameResultElementar("p_2", 50000, 4, 0));
        assertTrue(game.didAllPlayersFinish());
        assertEquals(GameResult.Win, game.getGameResultForParticipant("p_2"));
        assertEquals(GameResult.Defeat, game.getGameResultForParticipant("p_1"));
        assertEquals(2, game.getResultsForAllPlayers().size());
        // A pending pause marks the round unfinished even though both players have results.
        game.setDidLastUserPause(true);
        assertFalse(game.didAllPlayersFinish());
        assertFalse(game(MiniGameType.SquareColor).isGameAlreadyStarted());
    }

    @Test
    public void aTurnKeepsItsRoundsAndScoresThroughPersistence() {
        ChessDuelTurn turn = new ChessDuelTurn();
        // p_1 wins round 1 (2 to 1) and loses round 2 (0 to 1). Round 3 is 3 to 3, which p_1 wins
        // on time (1000 against 2000), so the match is a Win for p_1 by two rounds to one.
        turn.gameData = new LinkedList<>(Arrays.asList(
                game(MiniGameType.PiecesAttacked, new MiniGameResultElementar("p_1", 1000, 2, 0), new MiniGameResultElementar("p_2", 1000, 1, 0)),
                game(MiniGameType.BoardMemorizer, new MiniGameResultElementar("p_1", 1000, 0, 2), new MiniGameResultElementar("p_2", 1000, 1, 0)),
                game(MiniGameType.CompareMaterial, new MiniGameResultElementar("p_1", 1000, 3, 0), new MiniGameResultElementar("p_2", 2000, 3, 0))));
        turn.setScoreMatchCreatorOnMatchStart(1300);
        turn.setScoreMatchInviteeOnMatchEnd(1184);
        turn.setAppVersionCodeMatchInvitee(15);

        ChessDuelTurn copy = ChessDuelTurn.unpersist(turn.persist());
        assertEquals(Arrays.asList(MiniGameType.PiecesAttacked, MiniGameType.BoardMemorizer, MiniGameType.CompareMaterial),
                Arrays.asList(copy.gameData.get(0).getMiniGameType(), copy.gameData.get(1).getMiniGameType(), copy.gameData.get(2).getMiniGameType()));
        assertEquals(1300, copy.getScoreMatchCreatorOnMatchStart());
        assertEquals(1184, copy.getScoreMatchInviteeOnMatchEnd());
        assertEquals(15, copy.getAppVersionCodeMatchInvitee());
        // Only the creator's starting rating was set, so both starting ratings are not yet
        // present.
        assertFalse(copy.isEloMatchStartSetForBothPlayers());
        assertTrue(copy.isGameFinished());
        assertEquals(GameResult.Win, copy.getGameResultForParticipantId("p_1"));
        assertEquals(GameResult.Defeat, copy.getGameResultForParticipantId("p_2"));
        assertEquals(MiniGameType.CompareMaterial, copy.getLastCompletedMiniGame().getMiniGameType());

        // Null data decodes to an empty turn with no rounds and round number 0.
        ChessDuelTurn empty = ChessDuelTurn.unpersist(null);
        assertNull(empty.gameData);
        assertEquals(0, empty.getCurrentRoundNumber());
    }

    @Test
    public void eachRoundOffersOnlyGamesNotYetPlayed() {
        ChessDuelTurn turn = new ChessDuelTurn();
        // With no rounds played, all six types are offered.
        assertEquals(6, turn.getPossibleGamesForRound().size());
        turn.gameData = new LinkedList<>(Arrays.asList(game(MiniGameType.SquareColor), game(MiniGameType.PiecesAttacked)));
        turn.setAppVersionCodeMatchCreator(15);
        turn.setAppVersionCodeMatchInvitee(3);
        LinkedList<MiniGameType> offered = turn.getPossibleGamesForRound();
        assertEquals(4, offered.size());
        assertFalse(offered.contains(MiniGameType.SquareColor));
        assertFalse(offered.contains(MiniGameType.PiecesAttacked));
        // Two types have been played, so they drop out of the four offered and the round number is
        // 2.
        assertEquals(2, turn.getCurrentRoundNumber());
        assertFalse(turn.didPlayerSeeResultAlready());
    }

    @Test
    public void eloFollowsTheFormulaWithK32() {
        // x is the first player and the result is from x's side. With equal ratings each side
        // expects 0.5, so a win moves 32 * 0.5 = 16 points.
        assertEquals(new Point(1216, 1184), GameHelper.calculateNewEloValues(new Point(1200, 1200), GameResult.Win));
        assertEquals(new Point(1184, 1216), GameHelper.calculateNewEloValues(new Point(1200, 1200), GameResult.Defeat));
        assertEquals(new Point(1200, 1200), GameHelper.calculateNewEloValues(new Point(1200, 1200), GameResult.Draw));
        // At 1400 against 1200 the stronger side expects about 0.76, so a draw moves 32 * (0.5 -
        // 0.76), about -8. A win by the 1200 side gains 32 * (1 - 0.24), about 24.
        assertEquals(new Point(1392, 1208), GameHelper.calculateNewEloValues(new Point(1400, 1200), GameResult.Draw));
        assertEquals(new Point(1224, 1376), GameHelper.calculateNewEloValues(new Point(1200, 1400), GameResult.Win));
    }

    @Test
    public void timesAreFormattedInSecondsOrMinutes() {
        // Under a minute, time shows as seconds padded to two places with two decimals. 12345 ms
        // shows as 12.34, so the last millisecond digit is dropped. From a minute up it shows as
        // minutes and seconds, with "m" or, when the flag is false, "minutes".
        assertEquals("12.34s", Formatter.formatMillisInMinSecMil(12345, true));
        assertEquals(" 5.00s", Formatter.formatMillisInMinSecMil(5000, true));
        assertEquals(" 2:05m", Formatter.formatMillisInMinSecMil(125000, true));
        assertEquals(" 1:00 minutes", Formatter.formatMillisInMinSecMil(60000, false));
        // The difference is the first value minus the second: 3000 - 4500 is shown as "- 1.50s".
        assertEquals("- 1.50s", Formatter.formatMillisDifference(3000, 4500));
        assertEquals("-0.0s", Formatter.formatMillisDifferenceToSeconds(0));
        assertEquals("- 2.50s", Formatter.formatMillisDifferenceToSeconds(-2500));
    }

    private ChessboardField field(BoardField square, BoardPiece actual, BoardPiece placed) {
        ChessboardField field = new ChessboardField(square, new ChessboardPiece(context, actual));
        // With no placed piece the field has no estimate at all, unlike a placed empty piece.
        if (placed != null) {
            field.setUserEstimatedPiece(new ChessboardPiece(context, placed));
        }
        return field;
    }

    @Test
    public void aSquareIsEvaluatedByThePiecePlacedOnIt() {
        // Empty and left empty, or holding the same piece, is Correct. A piece on an empty square
        // is OverDone, the wrong piece is WrongPiece, and an empty placement on an occupied square
        // is Missing.
        assertEquals(PiecesEvaluation.Correct, field(BoardField.a1, BoardPiece.none, null).getPiecesEvaluation());
        assertEquals(PiecesEvaluation.Correct, field(BoardField.a1, BoardPiece.rookWhite, BoardPiece.rookWhite).getPiecesEvaluation());
        assertEquals(PiecesEvaluation.OverDone, field(BoardField.a1, BoardPiece.none, BoardPiece.pawnBlack).getPiecesEvaluation());
        assertEquals(PiecesEvaluation.WrongPiece, field(BoardField.a1, BoardPiece.rookWhite, BoardPiece.rookBlack).getPiecesEvaluation());
        assertEquals(PiecesEvaluation.Missing, field(BoardField.a1, BoardPiece.rookWhite, BoardPiece.none).getPiecesEvaluation());
        assertFalse(field(BoardField.a1, BoardPiece.rookWhite, null).isUserEstimationRight());
    }

    @Test
    public void theBoardEvaluatesARebuiltPosition() {
        Chessboard board = new Chessboard(context, null);
        LinkedList<MiniGameElement> elements = new LinkedList<>();
        for (BoardField square : BoardField.values()) {
            MiniGameElement element = new MiniGameElement();
            element.setSquare(square);
            element.setPiece(square == BoardField.f3 ? BoardPiece.knightWhite : square == BoardField.e8 ? BoardPiece.kingBlack
                    : square == BoardField.a7 ? BoardPiece.pawnBlack : BoardPiece.none);
            elements.add(element);
        }
        // The stored position has a white knight on f3, a black king on e8 and a black pawn on a7.
        board.initFields(MiniGameType.PositionMemorizer, new GamePosition().getPositionByMiniGameElements(context, elements));
        board.setUserTestMode(true);
        // e8 is rebuilt right, the knight is put on g5 instead of f3, and a7 gets a pawn of the
        // wrong colour.
        board.setPieceForField(BoardField.e8, BoardPiece.kingBlack);
        board.setPieceForField(BoardField.g5, BoardPiece.knightWhite);
        board.setPieceForField(BoardField.a7, BoardPiece.pawnWhite);

        PositionMemoResultElementar result = board.getEvaluationResult();
        assertFalse(result.isSolvedCorrectly());
        assertEquals(1, result.getNumberOfPiecesSetCorrect());
        assertEquals(1, result.getNumberOfMissingPieces());
        assertEquals(0, result.getNumberOfPiecesOverDone());
        assertEquals(1, result.getNumberOfPiecesWrong());
        assertFalse(board.isCurrentPositionEqualToPrevious());

        // Scoring goes square by square: f3, g5 and a7 are wrong and the other 61 are right, and
        // the time given is kept as it is.
        MiniGameResultElementar scored = board.evaluatePosition(elements, "p_1", 20000);
        assertEquals(61, scored.getCorrectSolved());
        assertEquals(3, scored.getWrongSolved());
        assertEquals(20000, scored.getTimeInMillis());
    }
}
