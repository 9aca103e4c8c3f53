// Stand-in for the Chesspresso library: the model of a new game from the start position.
package chesspresso.game;

public class GameModel {
}
