// Stand-in for the Chesspresso library: a game from the start position; its moves are played on
// its position.
package chesspresso.game;

import chesspresso.move.Move;
import chesspresso.position.Position;

public class Game {
    private final Position position = new Position();

    public Game(GameModel model) {
    }

    public Position getPosition() {
        return position;
    }

    public Move getLastMove() {
        return position.getLastMove();
    }
}
