package com.obralia.chessduel.models;

import com.obralia.chessduel.enums.GameResult;
import com.obralia.chessduel.enums.MiniGameType;

import java.io.Serializable;

/**
 * One player's totals in a mini game: correct and wrong answers and the time taken.
 */
public class MiniGameResultData implements Serializable {
    private String playerId;
    private MiniGameType miniGameType;
    private int correct;
    private int wrong;
    private long time;

    public int getTotalInGame() {
        return correct + wrong;
    }

    /**
     * Correct answers as a percentage of all answers; 0 when nothing was answered.
     */
    public float getAccuracyInPercent() {
        return getTotalInGame() == 0 ? 0f : correct * 100f / getTotalInGame();
    }

    /**
     * This player's result against the other: more correct answers win; with equal counts the
     * shorter time wins, and equal times are a draw.
     */
    public GameResult compareReturnResultForThis(MiniGameResultData other) {
        if (correct != other.correct) {
            return correct > other.correct ? GameResult.Win : GameResult.Defeat;
        }
        if (time != other.time) {
            return time < other.time ? GameResult.Win : GameResult.Defeat;
        }
        return GameResult.Draw;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public MiniGameType getMiniGameType() {
        return miniGameType;
    }

    public void setMiniGameType(MiniGameType miniGameType) {
        this.miniGameType = miniGameType;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
