// Stand-in for the Chesspresso library (served by no registry): a move the position does not allow.
package chesspresso.move;

public class IllegalMoveException extends Exception {
    public IllegalMoveException(String message) {
        super(message);
    }
}
