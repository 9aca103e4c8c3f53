/*
 * Sets up a square-color round. initNewGame adds one ElementaryGame listing 20 distinct squares in
 * random order, and each element carries only its square: no piece, color or color mode is set.
 * Unlike the other mini-games, it takes no Context. toJson and fromJson round-trip the object
 * through Gson.
 */
package com.obralia.chessduel.models.minigames;

import com.google.gson.Gson;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.models.ElementaryGame;
import com.obralia.chessduel.models.MiniGame;
import com.obralia.chessduel.models.MiniGameElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SquareColorGame extends MiniGame implements Serializable {
    public SquareColorGame() {setMiniGameType(MiniGameType.SquareColor);}


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static SquareColorGame fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, SquareColorGame.class);
    }

    public void initNewGame()
    {
        setMiniGameType(MiniGameType.SquareColor);
        if(elementaryGames == null) {
            this.elementaryGames = new LinkedList<>();
        }
        while (true)
        {
            // Generates only while the list is empty, so a restored game keeps its existing round.
            if(elementaryGames.size()>=1)
                break;
            ElementaryGame elementaryGame = new ElementaryGame();
            LinkedList<MiniGameElement> pieceElementList = new LinkedList<>();
            List<BoardField> remaining = new ArrayList<>(Arrays.asList(BoardField.values()));
            // A new Random seeded from System.nanoTime is made for each round, so the order
            // changes between calls.
            long seed = System.nanoTime();
            Collections.shuffle(remaining,new Random(seed));
            // Taking the first 20 of the shuffled copy gives distinct squares; this needs
            // BoardField to have at least 20 values, or subList throws.
            List<BoardField> someFields = remaining.subList(0,20);
            for (BoardField field: someFields) {
                MiniGameElement pieceElement = new MiniGameElement();
                pieceElement.setSquare(field);
                pieceElementList.add(pieceElement);
            }
            elementaryGame.setDataList(pieceElementList);
            this.elementaryGames.add(elementaryGame);
        }
    }

}
