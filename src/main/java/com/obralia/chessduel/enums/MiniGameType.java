/*
 * Catalogues the six mini games by the ints 1 to 6 and attaches to each the model class that
 * implements it, the app version code it first shipped in, a localised name and descriptions, and
 * a short ASCII name. Every lookup is a switch on the int, so adding a game means adding a
 * constant and a case to each switch. A lookup without a case returns null, or -1 for the version
 * code.
 */
package com.obralia.chessduel.enums;

import android.content.Context;

import com.obralia.chessduel.R;
import com.obralia.chessduel.models.minigames.BoardMemorizerGame;
import com.obralia.chessduel.models.minigames.CompareMaterialGame;
import com.obralia.chessduel.models.minigames.PieceLegalMovesGame;
import com.obralia.chessduel.models.minigames.PiecesAttackedGame;
import com.obralia.chessduel.models.minigames.PositionMemorizerGame;
import com.obralia.chessduel.models.minigames.SquareColorGame;

import java.io.Serializable;

public enum MiniGameType implements Serializable {
    /**
     * The int values are the keys that every switch below and fromInteger rely on, so they must
     * stay unique and unchanged.
     */
    BoardMemorizer(1), PositionMemorizer (2), SquareColor (3), PieceLegalMoves (4), PiecesAttacked (5), CompareMaterial (6);

    private int mValue;

    MiniGameType(int n) {
        mValue = n;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Overloads rather than overrides Object.getClass(), since it takes an argument. The parameter
     * shadows the field, so the result depends only on the int passed in, and an unknown int
     * yields null.
     */
    public Class getClass(int mValue) {
        switch (mValue) {
            case 1: return BoardMemorizerGame.class;
            case 2: return PositionMemorizerGame.class;
            case 3: return SquareColorGame.class;
            case 4: return PieceLegalMovesGame.class;
            case 5: return PiecesAttackedGame.class;
            case 6: return CompareMaterialGame.class;
        }
        return null;
    }

    /**
     * Returns the version code of the app where this type was first introduced.
     */
    public int getAppVersionCodeGameWasIntroduced() {
        // All six games currently report version 1. -1 comes back only for a value that no
        // constant holds.
        switch (mValue) {
            case 1: return 1;
            case 2: return 1;
            case 3: return 1;
            case 4: return 1;
            case 5: return 1;
            case 6: return 1;
        }
        return -1;
    }

    /**
     * Inverse of getValue. Any int outside 1 to 6 yields null.
     */
    public static MiniGameType fromInteger(int value){
        MiniGameType miniGameType;
        switch (value) {
            case 1: miniGameType = BoardMemorizer; break;
            case 2: miniGameType = PositionMemorizer; break;
            case 3: miniGameType = SquareColor; break;
            case 4: miniGameType = PieceLegalMoves; break;
            case 5: miniGameType = PiecesAttacked; break;
            case 6: miniGameType = CompareMaterial; break;
            default: miniGameType = null;
        }
        return miniGameType;
    }

    /**
     * Resolves the display name through the Context's string resources.
     */
    public String toString(Context ctx) {
        String s;
        switch (mValue) {
            case 1: s = ctx.getString(R.string.boardmemorizer); break;
            case 2: s = ctx.getString(R.string.positionmemorizer); break;
            case 3: s = ctx.getString(R.string.squarecolor); break;
            case 4: s = ctx.getString(R.string.piecelegalmoves); break;
            case 5: s = ctx.getString(R.string.piecesattacked); break;
            case 6: s = ctx.getString(R.string.comparematerial); break;
            default: s = null;
        }
        return s;
    }

    /**
     * Long form of the description, resolved from string resources keyed by the same int.
     */
    public String getDescription(Context ctx) {
        String s;
        switch (mValue) {
            case 1: s = ctx.getString(R.string.description_boardmemo); break;
            case 2: s = ctx.getString(R.string.description_positionmemo); break;
            case 3: s = ctx.getString(R.string.description_squarecolor); break;
            case 4: s = ctx.getString(R.string.description_piecelegalmoves); break;
            case 5: s = ctx.getString(R.string.description_piecesattacked); break;
            case 6: s = ctx.getString(R.string.description_comparematerial); break;
            default: s = null;
        }
        return s;
    }

    /**
     * Uses the same numbering as getDescription, so a new game needs both a long and a short
     * resource.
     */
    public String getShortDescription(Context ctx) {
        String s;
        switch (mValue) {
            case 1: s = ctx.getString(R.string.description_boardmemo_short); break;
            case 2: s = ctx.getString(R.string.description_positionmemo_short); break;
            case 3: s = ctx.getString(R.string.description_squarecolor_short); break;
            case 4: s = ctx.getString(R.string.description_piecelegalmoves_short); break;
            case 5: s = ctx.getString(R.string.description_piecesattacked_short); break;
            case 6: s = ctx.getString(R.string.description_comparematerial_short); break;
            default: s = null;
        }
        return s;
    }

    /**
     * Needs no Context, unlike the localised methods. Two of the six names shorten Memorizer to
     * Memo.
     */
    public String getShortName() {
        String s;
        switch (mValue) {
            case 1: s = "BoardMemo"; break;
            case 2: s = "PositionMemo"; break;
            case 3: s = "SquareColor"; break;
            case 4: s = "PieceLegalMoves"; break;
            case 5: s = "PiecesAttacked"; break;
            case 6: s = "CompareMaterial"; break;
            default: s = null;
        }
        return s;
    }
}
