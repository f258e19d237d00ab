package rater;

import reversi.Coordinates;

/**
 * A simple implementation of AlphaBetaValue storing score, depth and
 * whether the search was final.
 *
 */
public class SimpleValue extends AlphaBetaValue {
	
	/** The score. */
	private int score;
	
	/** The depth. */
	private int depth;
	
	/** Was the search final?. */
	private boolean isFinal;
	
	/**
	 * Holds a single move as a byte: only index 0 is ever written, and getCoordinates returns it
	 * for any index.
	 */
	byte id;

	/**
	 * Instantiates a new simple value.
	 *
	 * @param score the score
	 * @param depth consumed search depth
	 * @param isFinal was this the end of the game
	 */
	public SimpleValue(int score, int depth, boolean isFinal) {
		this.score = score;
		this.depth = depth;
		this.isFinal = isFinal;
	}

	@Override
	protected final AlphaBetaValue factory(int score, int depth) {
		// The depth argument is dropped; non-final values always carry depth 0.
		return new SimpleValue(score, 0, false);
	}

	@Override
	protected final AlphaBetaValue factory(int score, int depth, int stonesLeft) {
		// Final values reuse the depth field to hold stonesLeft.
		return new SimpleValue(score, stonesLeft, true);
	}

	@Override
	protected final int getScore() {
		return score;
	}

	protected final int getDepth() {
		return depth;
	}

	@Override
	protected final boolean isFinal() {
		return isFinal;
	}

	@Override
	protected final void setCoordinates(int i, Coordinates coordinates) {
		if (i == 0) id = coo2Byte(coordinates);
	}

	@Override
	protected final Coordinates getCoordinates(int i) {
		return byte2Coo(id);
	}

	/**
	 * Copies score, depth and finality; the stored move id is not copied.
	 */
	@Override
	protected final AlphaBetaValue clone() {
		return new SimpleValue(score, depth, isFinal);
	}

	@Override
	protected final AlphaBetaValue clonePrevious() {
		return new SimpleValue(score, 0, isFinal);
	}
	
	/**
	 * Get minimum value. Always loosing for any player.
	 *
	 * @return the minimum
	 */
	protected final static SimpleValue getMin(){
		// Negating this score still fits in an int.
		return new SimpleValue(Integer.MIN_VALUE + 1, 0, true);
	}
	
	/**
	 * Get maximal value. Always leading to victory for any player.
	 *
	 * @return the maximum
	 */
	protected final static SimpleValue getMax(){
		return new SimpleValue(Integer.MAX_VALUE - 1, 0, true);
	}
	
	@Override
	public String toString(){
		return score + " " + depth + " " + isFinal;
	}


}
