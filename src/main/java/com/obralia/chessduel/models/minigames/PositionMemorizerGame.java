/*
 * Prepares a single position-memorizing round. initNewGame asks GameFactory for a random position
 * and builds one MiniGameElement per BoardField carrying that position's piece on the square. It
 * also gives the round a random color mode. toJson and fromJson round-trip the object through
 * Gson, and a restored game that already has a round keeps it instead of drawing a new one.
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

public class PositionMemorizerGame extends MiniGame implements Serializable {
    public PositionMemorizerGame() {setMiniGameType(MiniGameType.PositionMemorizer);}


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static PositionMemorizerGame fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, PositionMemorizerGame.class);
    }

    public void initNewGame(Context context)
    {
        setMiniGameType(MiniGameType.PositionMemorizer);
        // The list is created only when absent, so existing rounds survive.
        if(elementaryGames == null) {
            this.elementaryGames = new LinkedList<>();
        }
        // Generates only while the list is empty, so at most one round is ever added here.
        while (true)
        {
            if(elementaryGames.size()>=1)
                break;
            ElementaryGame elementaryGame = new ElementaryGame();
            LinkedList<MiniGameElement> pieceElementList = new LinkedList<>();
            List<BoardField> remaining = new ArrayList<>(Arrays.asList(BoardField.values()));
            GamePosition gamePosition = GameFactory.getInstance(context).getRandomGamePosition(12, false, false);
            // The whole board is recorded, empty squares included, so the data list follows
            // BoardField order square by square.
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
