/*
 * Holds the outcome of one position-memory attempt: whether the turn was cancelled, how long it
 * took, whether it was solved, and the counts of correct, missing, surplus and wrong pieces.
 * getAccuracyInPercentage derives a whole-number score from those four counts. The remaining
 * members only read or replace single fields.
 */
package com.obralia.chessduel.models.minigames;

import java.io.Serializable;

public class PositionMemoResultElementar implements Serializable {
    private boolean didUserCancelTurn;
    private long millisForAttempt;
    private boolean isSolvedCorrectly;
    //more information if not solved correctly:
    private int numberOfPiecesSetCorrect;
    private int numberOfMissingPieces; //i.e. piece is set on wrong target square
    private int numberOfPiecesOverDone; //i.e. piece was set, but should not be set
    private int numberOfPiecesWrong;   //i.e. piece was set on wrong target square, causing missing and wrong piece -> this is assigned to missing pieces

    /**
     * millisForAttempt comes in as an int and is widened to the long field, so the constructor
     * only accepts durations up to the int range, while the setter takes a full long.
     */
    public PositionMemoResultElementar(boolean didUserCancelTurn, int millisForAttempt, boolean isSolvedCorrectly,
                                       int numberOfPiecesSetCorrect, int numberOfMissingPieces, int numberOfPiecesOverDone,
                                       int numberOfPiecesWrong) {
        this.millisForAttempt = millisForAttempt;
        this.isSolvedCorrectly = isSolvedCorrectly;
        this.numberOfPiecesSetCorrect = numberOfPiecesSetCorrect;
        this.numberOfMissingPieces = numberOfMissingPieces;
        this.numberOfPiecesOverDone = numberOfPiecesOverDone;
        this.numberOfPiecesWrong = numberOfPiecesWrong;
        this.didUserCancelTurn = didUserCancelTurn;
    }

    /**
     * Accuracy is correct pieces times 100 divided by the sum of all four counts, truncated toward
     * zero. For example, 7 correct and 2 missing give 700/9, about 77.8, which returns 77; 6
     * correct, 2 missing, 1 surplus and 1 wrong give 600/10, which returns 60.
     */
    public int getAccuracyInPercentage()
    {
        // Returning early when nothing is correct also avoids dividing by a zero total when every
        // count is zero.
        if(numberOfPiecesSetCorrect==0) return 0;

        // The sum is done in int before it becomes a float, so the counts are used exactly as
        // stored.
        float totalCount = numberOfPiecesSetCorrect + numberOfMissingPieces + numberOfPiecesOverDone + numberOfPiecesWrong;
        float accuracy = ((float)numberOfPiecesSetCorrect*100)/totalCount;
        int accuracyInInt = (int) accuracy;
        return accuracyInInt;
    }

    public long getMillisForAttempt() {
        return millisForAttempt;
    }

    public void setMillisForAttempt(long millisForAttempt) {
        this.millisForAttempt = millisForAttempt;
    }

    public boolean isSolvedCorrectly() {
        return isSolvedCorrectly;
    }

    public void setSolvedCorrectly(boolean solvedCorrectly) {
        isSolvedCorrectly = solvedCorrectly;
    }

    public int getNumberOfPiecesSetCorrect() {
        return numberOfPiecesSetCorrect;
    }

    public void setNumberOfPiecesSetCorrect(int numberOfPiecesSetCorrect) {
        this.numberOfPiecesSetCorrect = numberOfPiecesSetCorrect;
    }

    public int getNumberOfMissingPieces() {
        return numberOfMissingPieces;
    }

    public void setNumberOfMissingPieces(int numberOfMissingPieces) {
        this.numberOfMissingPieces = numberOfMissingPieces;
    }

    public int getNumberOfPiecesOverDone() {
        return numberOfPiecesOverDone;
    }

    public void setNumberOfPiecesOverDone(int numberOfPiecesOverDone) {
        this.numberOfPiecesOverDone = numberOfPiecesOverDone;
    }

    public int getNumberOfPiecesWrong() {
        return numberOfPiecesWrong;
    }

    public void setNumberOfPiecesWrong(int numberOfPiecesWrong) {
        this.numberOfPiecesWrong = numberOfPiecesWrong;
    }

    public boolean didUserCancelTurn() {
        return didUserCancelTurn;
    }

    public void setDidUserCancelTurn(boolean didUserCancelTurn) {
        this.didUserCancelTurn = didUserCancelTurn;
    }
}
