package com.obralia.chessduel.interfaces;

// a callback for Google Play game services: submitting scores and showing the highscore
public interface GooglePlayGameServicesCallback {
    /**
     * scoreToPush is a long, so large values need no narrowing before submission.
     */
    void submitScore(long scoreToPush);
    /**
     * The flag is passed through unchanged; what it triggers is up to the implementer.
     */
    void showHighscore(boolean doRequestLeaderboard);
}
