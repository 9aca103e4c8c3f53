// Stand-in for the Chesspresso library: a move that was played, and whether it captured, and the
// start square of an encoded move.
package chesspresso.move;

public class Move {
    private final boolean capturing;

    public Move(boolean capturing) {
        this.capturing = capturing;
    }

    public boolean isCapturing() {
        return capturing;
    }

    /** The start square of a move as Position encodes it. */
    public static int getFromSqi(short move) {
        return move & 63;
    }
}
