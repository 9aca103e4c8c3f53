/*
 * Builds six attacked-pieces rounds. For each round it draws a random position, gets the set of
 * attacked squares once, and then records the piece and an attacked flag on every square. It
 * stores the attacked set on the round. The color mode is not random here: it is derived from the
 * colors of the attacked pieces. The same mode is copied to the game level, so after the loop the
 * game carries the last round's mode. toJson and fromJson round-trip the object through Gson.
 */
package com.obralia.chessduel.models.minigames;

import android.content.Context;

import com.google.gson.Gson;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.factories.GameFactory;
import com.obralia.chessduel.helper.LogHelper;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.GamePosition;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PiecesAttackedGame extends MiniGame implements Serializable {
    public PiecesAttackedGame() {setMiniGameType(MiniGameType.PiecesAttacked);}

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static PiecesAttackedGame fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, PiecesAttackedGame.class);
    }

    public void initNewGame(Context context)
    {
        if(elementaryGames == null) {
            this.elementaryGames = new LinkedList<>();
        }
        while (true)
        {
            // Adds rounds until six exist; a list that already holds six is left as is.
            if(elementaryGames.size()>=6)
                break;
            LogHelper.log("PiecesAttackedGame initUI new game...");
            ElementaryGame elementaryGame = new ElementaryGame();
            LinkedList<MiniGameElement> pieceElementList = new LinkedList<>();
            List<BoardField> remaining = new ArrayList<>(Arrays.asList(BoardField.values()));
            GamePosition gamePosition = GameFactory.getInstance(context).getRandomGamePosition(16, false, true);
            // The set is read once and used twice, once for the per-square flags and once stored
            // whole on the round, so both always agree.
            Set<BoardField> attackedSquares = gamePosition.getAttackedSquares();
            // Stays null when no square is attacked, and in that case the round and the game both
            // receive a null color mode.
            GameColorMode gameColorMode = null;
            for (BoardField field: remaining) {
                MiniGameElement pieceElement = new MiniGameElement();
                pieceElement.setSquare(field);
                pieceElement.setPiece(gamePosition.getPieceBySquare(field));
                boolean isFieldAttacked = attackedSquares.contains(field);

                pieceElement.setIsSquareAttacked(isFieldAttacked);
                // The piece on an attacked square is dereferenced directly, so every attacked
                // square is expected to hold a piece.
                if(pieceElement.isSquareAttacked())
                {
                    // the color mode follows the side that attacks the attacked piece
                    if(pieceElement.getPiece().isWhite())
                    {
                        gameColorMode = GameColorMode.OnlyBlack; // attacked piece is white, so black attacks
                    }
                    else
                    {
                        gameColorMode = GameColorMode.OnlyWhite; // attacked piece is black, so white attacks
                    }
                    LogHelper.log("PiecesAttackedGame gameColorMode: "+gameColorMode.toString());
                }
                pieceElementList.add(pieceElement);

            }
            elementaryGame.setDataList(pieceElementList);
            elementaryGame.setGameColorMode(gameColorMode);
            elementaryGame.setAttackedFields(attackedSquares);
            this.setMiniGameType(MiniGameType.PiecesAttacked);
            // The game-level mode is reset on each pass, so after the loop it equals the mode of
            // the sixth round.
            this.setGameColorMode(gameColorMode);
            this.elementaryGames.add(elementaryGame);
        }
    }
}
