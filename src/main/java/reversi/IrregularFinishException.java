package reversi;

/**
 * Ends a game early: the player who caused it loses. exception_id tells why and is what the
 * tournament database records; 0 stands for a regular finish there.
 */
public class IrregularFinishException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int ILLEGAL_MOVE = 1;
	public static final int PLAYER_EXCEPTION = 2;
	public static final int TIMEOUT = 3;

	public int exception_id;

	public IrregularFinishException(String message, int exception_id) {
		super(message);
		this.exception_id = exception_id;
	}
}
