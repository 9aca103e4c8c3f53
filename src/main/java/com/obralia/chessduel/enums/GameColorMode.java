/*
 * Lists the three colour modes a game can run in and converts them to and from the ints 1 to 3. It
 * also picks a mode at random and resolves a localised description for display.
 */
package com.obralia.chessduel.enums;

import android.content.Context;

import com.obralia.chessduel.R;

import java.io.Serializable;
import java.util.Random;

public enum GameColorMode implements Serializable {
    OnlyWhite (1), OnlyBlack (2), BlackAndWhite (3);

    private int mValue;

    GameColorMode(int n) {
        mValue = n;
    }

    public int getValue() {return mValue; }

    public static GameColorMode fromInteger(int value){
        GameColorMode gameColorMode;
        switch (value) {
            case 1: gameColorMode = OnlyWhite; break;
            case 2: gameColorMode = OnlyBlack; break;
            case 3: gameColorMode = BlackAndWhite; break;
            default: gameColorMode = null;
        }
        return gameColorMode;
    }

    public static GameColorMode getRandomMode() {
        // mode values start at 1
        int random = new Random().nextInt(3) + 1;
        return fromInteger(random);
    }

    /**
     * Reads the text from the app's string resources, so it needs a live Context.
     */
    public String toString(Context ctx) {
        String s;
        switch (mValue) {
            case 1: s = ctx.getResources().getString(R.string.perspective_white_description); break;
            case 2: s = ctx.getResources().getString(R.string.perspective_black_description); break;
            case 3: s = ctx.getResources().getString(R.string.perspective_changing_description); break;
            default: s = null;
        }
        return s;
    }
}
