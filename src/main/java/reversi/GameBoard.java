package reversi;

/**
 * A Reversi board as the players and the rater see it. Players are 1 (red) and 2 (green), 0 is an
 * empty field; coordinates are 1-based.
 */
public interface GameBoard {

	GameBoard clone();

	int getSize();

	boolean validCoordinates(Coordinates c);

	int getOccupation(Coordinates c) throws OutOfBoundsException;

	boolean isFull();

	boolean isMoveAvailable(int player);

	/**
	 * null stands for passing, which is legal only if the player has no move.
	 */
	boolean checkMove(int player, Coordinates c);

	/**
	 * @return the number of legal moves of the player
	 */
	int mobility(int player);

	/**
	 * Plays the move and flips the enclosed stones; an illegal move throws an
	 * IllegalArgumentException.
	 */
	void makeMove(int player, Coordinates c);

	/**
	 * @return the stones of the player, or the empty fields for player 0
	 */
	int countStones(int player);
}
