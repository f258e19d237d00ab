package reversi;

/**
 * A field of the board: 1-based row and column.
 */
public class Coordinates {
	private final int row;
	private final int col;

	public Coordinates(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	/**
	 * The column letter then the row digit: row 3, column 4 gives "d3".
	 */
	public String toMoveString() {
		return "" + (char) ('a' + col - 1) + row;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Coordinates))
			return false;
		Coordinates c = (Coordinates) o;
		return row == c.row && col == c.col;
	}

	@Override
	public int hashCode() {
		return 31 * row + col;
	}

	@Override
	public String toString() {
		return "(" + row + "," + col + ")";
	}
}
