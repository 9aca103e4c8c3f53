/*
 * Numbers the three outcomes 1 to 3 so they can be turned into ints and back.
 */
package com.obralia.chessduel.enums;

import java.io.Serializable;

/**
 * Stores the final result of a ChessGame
 */
public enum GameResult implements Serializable {
    Win (1), Draw (2), Defeat (3);

    private int mValue;

    GameResult(int n) {
        mValue = n;
    }

    public int getValue() { return mValue; }

    /**
     * Any int other than 1, 2 or 3 yields null rather than an exception.
     */
    public static GameResult fromInteger(int value){
        GameResult gameResult;
        switch (value) {
            case 1: gameResult = Win; break;
            case 2: gameResult = Draw; break;
            case 3: gameResult = Defeat; break;
            default: gameResult = null;
        }
        return gameResult;
    }

    /**
     * Labels equal the constant names, so name() and toString agree for every constant.
     */
    public String toString() {
        String s;
        switch (mValue) {
            case 1: s = "Win"; break;
            case 2: s = "Draw"; break;
            case 3: s = "Defeat"; break;
            default: s = null;
        }
        return s;
    }
}
