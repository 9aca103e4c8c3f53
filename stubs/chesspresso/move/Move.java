// Stand-in for the Chesspresso library: a move that was played, and whether it captured.
package chesspresso.move;

public class Move {
    private final boolean capturing;

    public Move(boolean capturing) {
        this.capturing = capturing;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
