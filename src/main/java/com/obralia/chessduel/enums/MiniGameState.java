/*
 * Tracks the three stages of a mini game, from presenting it through the user's attempt to
 * evaluation. Unlike the other enums here, the stages are numbered from 0.
 */
package com.obralia.chessduel.enums;

public enum MiniGameState {
    PresentingGame(0), UserSolvingGame  (1), Evaluation (2);

    private int mValue;

    MiniGameState(int n) {
        mValue = n;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns null for any int outside 0 to 2. toString likewise returns the constant names.
     */
    public static MiniGameState fromInteger(int value){
        MiniGameState miniGameState;
        switch (value) {
            case 0: miniGameState = PresentingGame; break;
            case 1: miniGameState = UserSolvingGame; break;
            case 2: miniGameState = Evaluation; break;
            default: miniGameState = null;
        }
        return miniGameState;
    }

    public String toString() {
        String s;
        switch (mValue) {
            case 0: s = "PresentingGame"; break;
            case 1: s = "UserSolvingGame"; break;
            case 2: s = "Evaluation"; break;
            default: s = null;
        }
        return s;
    }
}
