package reversi;

/**
 * A factory for creating GameBoard objects.
 */
public class BoardFactory {
	/**
	 * Returns the four-centre-stones start, not the Othello start position.
	 */
	public static GameBoard create(){
		return new BitBoard();
	}
}
