/*
 * Defines the twelve chess pieces plus an empty marker, each tagged with an int from 0 to 12 where
 * white pieces take even values and black pieces odd ones. The static converter turns a signed
 * stone code into a constant, and the instance methods derive colour, king status, material value
 * and a display label from the constant.
 */
package com.obralia.chessduel.enums;

import java.io.Serializable;

public enum BoardPiece implements Serializable {
    pawnWhite (0), pawnBlack (1), knightWhite (2), knightBlack (3), bishopWhite (4),bishopBlack (5),rookWhite (6), rookBlack (7), queenWhite (8), queenBlack (9), kingWhite (10), kingBlack (11),
    none (12);

    /**
     * Key used by isWhite and toString. The constants are laid out in pairs so that each white
     * piece is directly followed by its black counterpart, and the parity check depends on that
     * layout.
     */
    private int mValue;

    BoardPiece(int n) {mValue = n;}
    public int getValue() {return mValue;}

    /**
     * Codes of equal magnitude name the same piece type, with positive codes giving black and
     * negative codes white. For example, 3 gives rookBlack and -3 gives rookWhite, while 0 or
     * anything beyond plus or minus 6 falls to none.
     */
    public static BoardPiece getBoardPieceByChesspressoStone(int stone) {
        BoardPiece boardPiece;
        switch (stone) {
            case 6: boardPiece = kingBlack; break;
            case 5: boardPiece = pawnBlack; break;
            case 4: boardPiece = queenBlack; break;
            case 3: boardPiece = rookBlack; break;
            case 2: boardPiece = bishopBlack; break;
            case 1: boardPiece = knightBlack; break;
            case -1: boardPiece = knightWhite; break;
            case -2: boardPiece = bishopWhite; break;
            case -3: boardPiece = rookWhite; break;
            case -4: boardPiece = queenWhite; break;
            case -5: boardPiece = pawnWhite; break;
            case -6: boardPiece = kingWhite; break;
            default: boardPiece = none; break;
        }
        return boardPiece;
    }

    public boolean isKing() {
        return this == BoardPiece.kingBlack || this == BoardPiece.kingWhite;
    }

    /**
     * Returns the King's value always 0.
     */
    public int getReinfeldValue() {
        // Besides the kings, none also ends up at 0 through the final else.
        if(this == pawnWhite || this == pawnBlack)
            return 1;
        else if(this == knightWhite || this == knightBlack || this == bishopWhite || this == bishopBlack)
            return 3;
        else if( this == rookWhite || this == rookBlack)
            return 5;
        else if(this == queenBlack || this == queenWhite)
            return 9;
        else
            return 0;
    }

    public boolean isWhite() {
        return mValue % 2 == 0;
    }

    public String toString() {
        String s;
        switch(mValue) {
            case 0: s = "Pawn white"; break;
            case 1: s = "Pawn black"; break;
            case 2: s = "Knight white"; break;
            case 3: s = "Knight black"; break;
            case 4: s = "Bishop white"; break;
            case 5: s = "Bishop black"; break;
            case 6: s = "Rook white"; break;
            case 7: s = "Rook black"; break;
            case 8: s = "Queen white"; break;
            case 9: s = "Queen black"; break;
            case 10: s = "King white"; break;
            case 11: s = "King black"; break;
            case 12: s = "Empty"; break;
            default: s = "";
        }
        return s;
    }
}
