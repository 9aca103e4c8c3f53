// Stand-in for the Chesspresso library's position, handing the chess rules on to ch.astorm:jchess.
// Squares are numbered a1 = 0, b1 = 1 ... h8 = 63; stones are negative for white, positive for
// black: 1 knight, 2 bishop, 3 rook, 4 queen, 5 pawn, 6 king, 0 empty. A move is a short: from
// square (bits 0-5), to square (bits 6-11) and, for a promotion, the piece (bits 12-13: queen,
// rook, bishop, knight).
package chesspresso.position;

import ch.astorm.jchess.JChessGame;
import ch.astorm.jchess.core.Color;
import ch.astorm.jchess.core.Coordinate;
import ch.astorm.jchess.core.Moveable;
import ch.astorm.jchess.core.entities.Bishop;
import ch.astorm.jchess.core.entities.King;
import ch.astorm.jchess.core.entities.Knight;
import ch.astorm.jchess.core.entities.Pawn;
import ch.astorm.jchess.core.entities.Queen;
import ch.astorm.jchess.core.entities.Rook;
import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Position {
    private static final Class<?>[] STONES = {null, Knight.class, Bishop.class, Rook.class, Queen.class, Pawn.class, King.class};

    /** The positions played so far, the current one last, each with its legal moves once known. */
    private final LinkedList<Frame> frames = new LinkedList<>();

    private static class Frame {
        final ch.astorm.jchess.core.Position position;
        final Move lastMove;
        List<ch.astorm.jchess.core.Move> legalMoves;

        Frame(ch.astorm.jchess.core.Position position, Move lastMove) {
            this.position = position;
            this.lastMove = lastMove;
        }

        List<ch.astorm.jchess.core.Move> legalMoves() {
            if (legalMoves == null) {
                legalMoves = position.getLegalMoves();
            }
            return legalMoves;
        }
    }

    public Position() {
        frames.add(new Frame(JChessGame.newGame().getPosition(), null));
    }

    public Move getLastMove() {
        return frames.getLast().lastMove;
    }

    public int getStone(int sqi) {
        Moveable moveable = frames.getLast().position.get(sqi / 8, sqi % 8);
        if (moveable == null) {
            return 0;
        }
        int stone = 0;
        while (!STONES[stone + 1].isInstance(moveable)) {
            stone++;
        }
        return moveable.getColor() == Color.WHITE ? -(stone + 1) : stone + 1;
    }

    public short[] getAllMoves() {
        return encode(false);
    }

    public short[] getAllCapturingMoves() {
        return encode(true);
    }

    private short[] encode(boolean capturingOnly) {
        List<Short> moves = new ArrayList<>();
        for (ch.astorm.jchess.core.Move move : frames.getLast().legalMoves()) {
            if (capturingOnly && move.getCapturedEntity() == null) {
                continue;
            }
            int fromTo = sqi(move.getDisplacement().getOldLocation()) | sqi(move.getDisplacement().getNewLocation()) << 6;
            for (int promotion = 0; promotion < (move.isPromotionNeeded() ? 4 : 1); promotion++) {
                moves.add((short) (fromTo | promotion << 12));
            }
        }
        short[] result = new short[moves.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = moves.get(i);
        }
        return result;
    }

    private static int sqi(Coordinate coordinate) {
        return coordinate.getRow() * 8 + coordinate.getColumn();
    }

    public void doMove(short move) throws IllegalMoveException {
        Frame current = frames.getLast();
        for (ch.astorm.jchess.core.Move legal : current.legalMoves()) {
            if (sqi(legal.getDisplacement().getOldLocation()) == (move & 63)
                    && sqi(legal.getDisplacement().getNewLocation()) == (move >> 6 & 63)) {
                if (legal.isPromotionNeeded()) {
                    Color color = current.position.getColorOnMove();
                    Moveable[] pieces = {new Queen(color), new Rook(color), new Bishop(color), new Knight(color)};
                    legal.setPromotion(pieces[move >> 12 & 3]);
                }
                frames.add(new Frame(current.position.apply(legal), new Move(legal.getCapturedEntity() != null)));
                return;
            }
        }
        throw new IllegalMoveException("Illegal move " + move);
    }

    /**
     * Returns nothing and does nothing at the start position, whereas Chesspresso's undoMove
     * returns a boolean that is false when there is no move to undo.
     */
    public void undoMove() {
        if (frames.size() > 1) {
            frames.removeLast();
        }
    }
}
