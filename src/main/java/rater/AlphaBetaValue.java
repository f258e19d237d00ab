package rater;

import reversi.Coordinates;

/**
 * Base class to represent the values that are evaluated in the alpha-beta search and compared with each other 
 */
public abstract class AlphaBetaValue implements Comparable<AlphaBetaValue> {

	/**
	 * Constructs an estimated (non final) value.
	 * 
	 * @param score
	 * @param depth
	 */
	protected abstract AlphaBetaValue factory(int score, int depth);
	
	/**
	 * Constructs a final value, reached because the game is over.
	 * 
	 * @param score
	 * @param depth
	 * @param stonesLeft
	 */
	protected abstract AlphaBetaValue factory(int score, int depth, int stonesLeft);

	abstract int getScore() ;
	
	abstract boolean isFinal();
	
	abstract void setCoordinates(int depth, Coordinates coord);
	
	abstract Coordinates getCoordinates(int depth);
	
	@Override
	protected abstract AlphaBetaValue clone();
	
	protected abstract AlphaBetaValue clonePrevious();

	/**
	 * If exactly one of the values is final and its score is not zero, the sign of
	 * that final score decides. Otherwise the scores are compared directly.
	 */
	@Override
	public final int compareTo(AlphaBetaValue other) {
		// Exactly one value is final. A nonzero final score outranks every estimate by its sign
		// alone: final +200 beats estimate 5000, and final -200 loses to estimate -5000. A final
		// draw equals any estimate.
		if (this.isFinal() ^ other.isFinal()) {
			if (this.isFinal()) {
				if (this.getScore() != 0) {
					return (int) Math.signum(this.getScore());
				}
			}
			if (other.isFinal()) {
				if (other.getScore() != 0) {
					// Gives -1 when the other final score is positive and +1 when it is negative.
					return -other.getScore() / Math.abs(other.getScore());
				}
			}
			return 0;
		} else {
			// Both values are final or both are estimates, so the plain score order decides.
			if (this.getScore() > other.getScore()) {
				return 1;
			} else if (this.getScore() < other.getScore()) {
				return -1;
			}
		}
		return 0;
	}

	
	/////////////////////////////////////////
	// convenience utilities used in child classes
	/**
	 * Conversion from the move format in the search tree to the internal 
	 * byte representation.
	 * @param coord
	 */
	protected final static byte coo2Byte(Coordinates coord) {
		// Row times 9 plus column, so row 3, column 5 gives 32. With 1-based rows and columns up
		// to 8 the largest code is 80, which fits in a byte. 0 never arises, so 0 marks an unset
		// move.
		return (byte) (coord.getCol() + coord.getRow() * 9);
	}

	/**
	 * Back conversion byte to coordinates.
	 * @param id
	 * @return The coordinates, or null if id is 0.
	 */
	protected final static Coordinates byte2Coo(byte id) {
		// Reverse of coo2Byte: 32 gives row 3, column 5.
		if (id == 0)
			return null;
		else
			return new Coordinates((id - (id % 9)) / 9, id % 9);
	}


}
