/*
 * Grades a square's content against the expected piece. The grades are correct, a piece placed
 * where the square should be empty, a missing piece, or the wrong piece.
 */
package com.obralia.chessduel.enums;

public enum PiecesEvaluation {
    Correct(0), OverDone (1), Missing (2), WrongPiece(3);

    private int mValue;

    PiecesEvaluation(int n) { mValue = n; }

    public int getValue() { return mValue; }

    /**
     * Values 0 to 3 map back to constants; anything else yields null.
     */
    public static PiecesEvaluation fromInteger(int value) {
        PiecesEvaluation piecesEvaluation;
        switch (value) {
            case 1: piecesEvaluation = OverDone; break;
            case 2: piecesEvaluation = Missing; break;
            case 3: piecesEvaluation = WrongPiece; break;
            case 0: piecesEvaluation = Correct; break;
            default: piecesEvaluation = null;
        }
        return piecesEvaluation;
    }

    /**
     * Returns readable phrases rather than the constant names, so OverDone reads as "field should
     * be empty".
     */
    public String toString() {
        String s;
        switch (mValue) {
            case 1: s = "field should be empty"; break;
            case 2: s = "missing piece"; break;
            case 3: s = "wrong piece"; break;
            case 0: s = "correct"; break;
            default: s = null;
        }
        return s;
    }
}
