package reversi;

/**
 * A player that the arena asks for moves.
 */
public interface ReversiPlayer {

	/**
	 * Called once at the beginning of the game.
	 *
	 * @param color 1 (red) or 2 (green)
	 * @param timeout time limit for each move in milliseconds
	 */
	void initialize(int color, long timeout);

	/**
	 * @param gb a copy of the current board
	 * @return the move, or null to pass
	 */
	Coordinates nextMove(GameBoard gb);
}
