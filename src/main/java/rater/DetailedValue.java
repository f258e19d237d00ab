package rater;

import reversi.Coordinates;

/**
 * An implementation of {@link AlphaBetaValue} that stores the score and
 * the complete path of expected moves.
 * 
 * The 'score' is stored as an integer. Each move of the path is saved as
 * a byte. The path is extended when a move is set beyond its current length.
 * 
 * Byte is preferred over Coordinates because Coordinates are heavier 
 * objects.
 */
class DetailedValue extends AlphaBetaValue {
	
	/**
	 * The best score we are currently expecting.
	 */
	private int score;
	
	/**
	 * If the score expected is final or an estimate. Relevant for the calculation, because
	 * we don't want estimates to be treated as certainties.
	 */
	private boolean isFinal;
	
	/**
	 * An array describing the coordinates of the moves in the path.
	 */
	private byte[] moveList; 
	
	/////////////////////////////////////////
	// constructor
	/**
	 * A detailed value can be a given value, an estimate
	 * or represent the absolute minimum or maximum. A depth needs to be specified
	 * because this is the length the path array is constructed with.
	 * 
	 * Generally it is more convenient to use the factory method provided by 
	 * {@link #factory(int, int)} or {@link #factory(int, int, int)} methods.
	 * 
	 * @param score The explicit or estimate final score depending on whether isFinal was set.
	 * @param depth The initial length of the move path.
	 * @param isFinal Whether the score is an estimate or an explicit value.
	 */
	public DetailedValue(int score, int depth, boolean isFinal) {
		this.score = score;
		// New entries are 0, which byte2Coo reads as no move.
		this.moveList = new byte[depth];
		this.isFinal = isFinal;
	}

	
	/////////////////////////////////////////
	// factory methods
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final AlphaBetaValue factory(int score, int depth) {
		return new DetailedValue(score,depth,false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final AlphaBetaValue factory(int score, int depth, int stonesLeft) {
		// Only the final flag is kept; stonesLeft does not enter the value.
		return new DetailedValue(score,depth,true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		StringBuffer out = new StringBuffer();
		if (this.isFinal)
			out.append("FINAL ");
		out.append("score=" + this.score);
		Coordinates[] moveList = this.getCoordinatesArray();
		out.append(" Depth:"+moveList.length);
		out.append(" Expected Moves: ");
		// Every path entry must be set, because an unset entry decodes to null.
		for (Coordinates m : moveList)
			out.append(" "+m.toMoveString());
		return out.toString();
	}

	public final String toShortString() {
		StringBuffer out = new StringBuffer();
		// Needs a set move at index 0; getMin and getMax have an empty path.
		out.append(byte2Coo(moveList[0]).toMoveString());
		out.append(this.score);
		return out.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final int getScore() {
		return score;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final boolean isFinal() {
		return isFinal;
	}

	protected final Coordinates[] getCoordinatesArray() {
		Coordinates[] out = new Coordinates[moveList.length];
		for (int i=0; i<moveList.length;i++)
			out[i] = byte2Coo(moveList[i]);
		return out;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Coordinates getCoordinates(int i) {
		return byte2Coo(this.moveList[i]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void setCoordinates(int i, Coordinates coord) {
		// Grows to exactly i+1 and copies the old moves, and skipped slots stay 0. A path of
		// length 2 set at i 4 becomes length 5, with slots 2 and 3 unset.
		if (this.moveList.length<=i) {
			byte[] newMoveList = new byte[i+1];
			for (int j=0; j<moveList.length;j++)
				newMoveList[j] = moveList[j];
			this.moveList = newMoveList;
		}
		this.moveList[i] = coo2Byte(coord);
	}

	/**
	 * Counts unset slots too.
	 */
	protected final int getNumberOfMoves() {
		return moveList.length;
	}
	
	/**
	 * The base value for any search should be clearly smaller
	 * than any wanted result. Therefore the smallest possible
	 * integer is not chosen to cope with too small depth searches. 
	 * The 'min' is flagged as final to avoid further optimization.
	 */
	protected final static DetailedValue getMin() {
		// Flagged final with a negative score, so compareTo ranks it below every estimate, and
		// among final values by score.
		return new DetailedValue(Integer.MIN_VALUE+1,0,true);
	}
	
	/**
	 * The base value for any search should be clearly bigger
	 * than any wanted result. Therefore the biggest possible
	 * integer is not chosen to cope with too small depth searches. 
	 * The 'max' is flagged as final to avoid further optimization.
	 */
	protected final static DetailedValue getMax() {
		// Flagged final with a positive score, so compareTo ranks it above every estimate, and
		// among final values by score.
		return new DetailedValue(Integer.MAX_VALUE-1,0,true); 
	}
	
	/////////////////////////////////////////
	// other methods
	@Override
	protected final DetailedValue clone() {
		// Deep copy of the path, so setCoordinates on the clone leaves this value unchanged.
		DetailedValue out = new DetailedValue(this.score,this.moveList.length,this.isFinal);
		for (int i=0;i<this.moveList.length;i++)
			out.moveList[i] = this.moveList[i];
		return out;
	}
	
	@Override
	protected final DetailedValue clonePrevious() {
		// Shifts the path one slot right and leaves slot 0 unset for a preceding move: [a, b]
		// becomes [0, a, b].
		DetailedValue out = new DetailedValue(this.score,this.moveList.length+1,this.isFinal);
		for (int i=0;i<this.moveList.length;i++)
			out.moveList[i+1] = this.moveList[i];
		return out;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so collections do not use it. It
	 * compares score, path length and first move only, and ignores isFinal. Two empty paths throw.
	 */
	public final boolean equals(DetailedValue other) {
		if (this.getScore() == other.getScore() && this.moveList.length == other.moveList.length)
			if (this.moveList[0]==other.moveList[0])
				return true;
		return false;
	}

}
