/*
 * Builds six legal-move exercises. For each round it keeps drawing random positions until one
 * yields a field with a movable piece, marks that field as selected and in focus, stores the legal
 * moves for it from the position's move map, and records the piece on every square. On each pass
 * it also resets the mini-game type and draws a new game-level color mode, separate from each
 * round's own random mode. toJson and fromJson round-trip the object through Gson.
 */
package com.obralia.chessduel.models.minigames;

import android.content.Context;

import com.google.gson.Gson;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.factories.GameFactory;
import com.obralia.chessduel.models.ChessboardField;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.GamePosition;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PieceLegalMovesGame extends MiniGame implements Serializable {
    public PieceLegalMovesGame() {setMiniGameType(MiniGameType.PieceLegalMoves);}


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static PieceLegalMovesGame fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, PieceLegalMovesGame.class);
    }

    public void initNewGame(Context context)
    {
        if(elementaryGames == null) {
            this.elementaryGames = new LinkedList<>();
        }
        while (true)
        {
            // Stops once six rounds exist; a restored list that is already full is not touched.
            if(elementaryGames.size()>=6)
                break;
            ElementaryGame elementaryGame = new ElementaryGame();
            LinkedList<MiniGameElement> pieceElementList = new LinkedList<>();
            GamePosition gamePosition = null;
            ChessboardField chessboardField = null;
            // The loop has no attempt limit; it ends only once a drawn position offers a field
            // with a movable piece, so chessboardField is never null after it.
            while (chessboardField == null)
            {
                gamePosition = GameFactory.getInstance(context).getRandomGamePosition(10, true, false);
                chessboardField = gamePosition.getRandomFieldWithMovablePiece();
            }

            elementaryGame.setSelectedField(chessboardField);
            List<BoardField> remaining = new ArrayList<>(Arrays.asList(BoardField.values()));
            for (BoardField field: remaining) {
                MiniGameElement pieceElement = new MiniGameElement();
                pieceElement.setSquare(field);
                pieceElement.setPiece(gamePosition.getPieceBySquare(field));
                // BoardField is compared by identity, which is exact for enum constants; only the
                // selected square matches, so the legal moves are stored once per round.
                if(field==chessboardField.getBoardField())
                {
                    //set legal moves for selected field
                    List<BoardField> legalMovesForSelectedPiece = gamePosition.getMovesForPieces().get(field);
                    elementaryGame.setLegalMovesForSelectedPiece(legalMovesForSelectedPiece);
                }
                // Only the selected square is flagged as in focus; every other square gets false.
                pieceElement.setIsFieldInFocus(field==chessboardField.getBoardField());
                pieceElementList.add(pieceElement);
            }
            elementaryGame.setDataList(pieceElementList);
            GameColorMode randomGameColorMode = GameColorMode.getRandomMode();
            elementaryGame.setGameColorMode(randomGameColorMode);
            this.setMiniGameType(MiniGameType.PieceLegalMoves);
            // This is re-drawn on every pass, so the game-level mode left at the end is the one
            // from the last round's pass and need not match any round's own mode.
            this.setGameColorMode(GameColorMode.getRandomMode());
            this.elementaryGames.add(elementaryGame);
        }
    }
}
