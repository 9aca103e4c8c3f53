/*
 * Prepares six material-comparison rounds. For each round it asks GameFactory for a random
 * position, builds one MiniGameElement per BoardField that carries whatever piece the position
 * reports for that square, and gives the round a random color mode. toJson and fromJson round-trip
 * the object through Gson, and the lazy list setup lets a restored game keep its rounds.
 */
package com.obralia.chessduel.models.minigames;

import android.content.Context;

import com.google.gson.Gson;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.factories.GameFactory;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.GamePosition;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CompareMaterialGame extends MiniGame implements Serializable {
    public CompareMaterialGame() {setMiniGameType(MiniGameType.CompareMaterial);}

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static CompareMaterialGame fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, CompareMaterialGame.class);
    }

    public void initNewGame(Context context)
    {
        setMiniGameType(MiniGameType.CompareMaterial);
        if(elementaryGames == null) {
            this.elementaryGames = new LinkedList<>();
        }
        // Adds rounds until the list holds six; a list that already has six or more is left
        // unchanged, and a partly filled list is only topped up.
        while (true)
        {
            if(elementaryGames.size()>=6)
                break;
            ElementaryGame elementaryGame = new ElementaryGame();
            LinkedList<MiniGameElement> pieceElementList = new LinkedList<>();
            List<BoardField> remaining = new ArrayList<>(Arrays.asList(BoardField.values()));
            // A new position is requested on every pass, so each round has its own board.
            GamePosition gamePosition = GameFactory.getInstance(context).getRandomGamePosition(16, false, false);
            // Every square of the board gets an element, empty ones included, so the data list
            // covers the whole board in BoardField order.
            for (BoardField field: remaining) {
                MiniGameElement pieceElement = new MiniGameElement();
                pieceElement.setSquare(field);
                pieceElement.setPiece(gamePosition.getPieceBySquare(field));
                pieceElementList.add(pieceElement);
            }
            elementaryGame.setDataList(pieceElementList);
            GameColorMode randomGameColorMode = GameColorMode.getRandomMode();
            elementaryGame.setGameColorMode(randomGameColorMode);
            this.elementaryGames.add(elementaryGame);
        }
    }
}
