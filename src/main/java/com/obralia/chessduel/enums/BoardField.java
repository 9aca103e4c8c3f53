package com.obralia.chessduel.enums;

import android.graphics.Point;

import java.io.Serializable;

/**
 * The 64 squares, declared in chesspresso's square order: a1 = 0, b1 = 1 ... h1 = 7, a2 = 8 ...
 * h8 = 63, so a square's ordinal is its sqi, rank * 8 + file (both from 0).
 */
public enum BoardField implements Serializable {
    a1, b1, c1, d1, e1, f1, g1, h1,
    a2, b2, c2, d2, e2, f2, g2, h2,
    a3, b3, c3, d3, e3, f3, g3, h3,
    a4, b4, c4, d4, e4, f4, g4, h4,
    a5, b5, c5, d5, e5, f5, g5, h5,
    a6, b6, c6, d6, e6, f6, g6, h6,
    a7, b7, c7, d7, e7, f7, g7, h7,
    a8, b8, c8, d8, e8, f8, g8, h8;

    public static BoardField getBoardFieldBySqi(int sqi) {
        return values()[sqi];
    }

    public static BoardField getBoardFieldByRankAndFile(int rank, int file) {
        return values()[rank * 8 + file];
    }

    /**
     * Counts file by file: 0 = a1, 1 = a2 ... 7 = a8, 8 = b1, so number y * 8 lies on file y.
     */
    public static BoardField getBoardFieldByNumber(int number) {
        return getBoardFieldByRankAndFile(number % 8, number / 8);
    }

    /**
     * x is the rank and y the file, as Chessboard indexes chessboardFields[rank][file].
     */
    public Point getRankAndFile() {
        return new Point(ordinal() / 8, ordinal() % 8);
    }

    /**
     * The light squares: a1 is dark, b1 light.
     */
    public boolean isWhite() {
        return (ordinal() / 8 + ordinal() % 8) % 2 == 1;
    }
}
