/*
 * Maps four colour options to the ints 1 to 4 and back, with a plain-text label for each constant.
 */
package com.obralia.chessduel.enums;

import java.io.Serializable;

public enum ChessColor implements Serializable {
    Black (1), White (2), BlackAndWhite(3), None (4);

    private int mValue;

    ChessColor(int n) { mValue = n; }

    public int getValue() { return mValue;}

    /**
     * Inverse of getValue. Any int outside 1 to 4 yields null, so callers must check the result.
     */
    public static ChessColor fromInteger(int val) {
        ChessColor cc;
        switch (val) {
            case 1: cc = Black; break;
            case 2:cc = White; break;
            case 3: cc = BlackAndWhite; break;
            case 4: cc = None; break;
            default: cc = null; break;
        }
        return cc;
    }

    /**
     * Labels match the constant names exactly.
     */
    public String toString() {
        String s;
        switch (mValue) {
            case 1: s = "Black"; break;
            case 2: s = "White"; break;
            case 3: s = "BlackAndWhite"; break;
            case 4: s = "None"; break;
            default: s = null;
        }
        return s;
    }
}
