package reversi;

/**
 * Thrown for coordinates that lie outside the board.
 */
public class OutOfBoundsException extends Exception {
	private static final long serialVersionUID = 1L;

	public OutOfBoundsException(String message, Coordinates coordinates) {
		super(message);
	}
}
