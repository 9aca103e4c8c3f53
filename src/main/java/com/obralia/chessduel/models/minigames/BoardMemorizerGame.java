/*
 * Sets up a board-memorizing round. initNewGame fills the inherited elementaryGames list with a
 * single ElementaryGame that lists 20 distinct board squares chosen at random, gives each square a
 * random ChessColor, and picks a random color mode for the round. toJson and fromJson turn the
 * whole object into a Gson string and back, so a restored game keeps its round and is not
 * regenerated.
 */
package com.obralia.chessduel.models.minigames;

import android.content.Context;

import com.google.gson.Gson;
import com.obralia.chessduel.enums.BoardField;
import com.obralia.chessduel.enums.ChessColor;
import com.obralia.chessduel.enums.GameColorMode;
import com.obralia.chessduel.enums.MiniGameType;
import com.obralia.chessduel.helper.EnumHelper;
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

public class BoardMemorizerGame extends MiniGame implements Serializable {
    public BoardMemorizerGame() {setMiniGameType(MiniGameType.BoardMemorizer);}


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static BoardMemorizerGame fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, BoardMemorizerGame.class);
    }

    public void initNewGame(Context context)
    {
        setMiniGameType(MiniGameType.BoardMemorizer);
        // Creates the list only when it is absent, so an existing list, for example one restored
        // by fromJson, is kept and appended to.
        if(elementaryGames == null) {
            this.elementaryGames = new LinkedList<>();
        }
        // Tops the list up to one round; if the list already holds one or more entries, nothing
        // new is generated.
        while (true)
        {
            if(elementaryGames.size()>=1)
                break;
            ElementaryGame elementaryGame = new ElementaryGame();
            LinkedList<MiniGameElement> pieceElementList = new LinkedList<>();
            // Shuffling a copy of every BoardField and taking the front of it yields distinct
            // squares with no repeats; subList(0,20) throws IndexOutOfBoundsException if
            // BoardField has fewer than 20 values.
            List<BoardField> remaining = new ArrayList<>(Arrays.asList(BoardField.values()));
            long seed = System.nanoTime();
            Collections.shuffle(remaining,new Random(seed));
            List<BoardField> someFields = remaining.subList(0,20);
            for (BoardField field: someFields) {
                MiniGameElement pieceElement = new MiniGameElement();
                pieceElement.setSquare(field);
                // Each square's color is drawn on its own, so how many squares get each color
                // changes from round to round.
                ChessColor randomColor = EnumHelper.randomEnum(ChessColor.class);
                pieceElement.setColor(randomColor);
                pieceElementList.add(pieceElement);
            }
            elementaryGame.setDataList(pieceElementList);
            GameColorMode randomGameColorMode = GameColorMode.getRandomMode();
            elementaryGame.setGameColorMode(randomGameColorMode);
            this.elementaryGames.add(elementaryGame);
        }
    }

}
