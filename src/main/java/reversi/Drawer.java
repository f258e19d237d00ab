/*
 * Builds a default board and a Visualization2D, keeping neither.
 */
package reversi;

public class Drawer {

	public static void main(String[] args) {
		@SuppressWarnings("unused")
		GameBoard gb = new BitBoard();
		@SuppressWarnings("unused")
		Visualization2D view = new Visualization2D();
	}
}
