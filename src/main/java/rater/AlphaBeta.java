package rater;

import java.util.Arrays;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.OutOfBoundsException;
import reversi.Utils;

public class AlphaBeta {
	/**
	 * Uses a SimpleValue to iteratively deepen the search
	 * tree until a timeout occurs. This method allows a very small search tree depth 
	 * in each individual move, but the method will automatically give up if the calculation
	 * runs out of time.
	 * 
	 * @param gb The {@link GameBoard} of the current move.
	 * @param player The player that is moving.
	 * @param timeLimit How much time is allowed, in milliseconds.
	 *
	 * @return A 'SimpleValue' array with the rated moves of the deepest completed search.
	 */
	protected final static SimpleValue[] getSimpleValue(GameBoard gb, int player, long timeLimit) {
		// Stays null until depth 1 completes. Passing null tells simpleAlphaBetaInit to generate
		// all moves itself.
		SimpleValue[] ratedMoves = null;
		long timeOut = System.currentTimeMillis() + timeLimit;
		// Counts squares holding 0. Each move fills one, so no search needs more plies than this.
		// Math.max still allows one pass when the count is 0.
		int maxDepth = gb.countStones(0);
		// iterative deepening.
		for (int depth = 1; depth <= Math.max(1, maxDepth); depth++) {
			try {
				// The previous depth's array is handed on as the move order. simpleAlphaBetaInit
				// sorts and fills a copy, so a timeout leaves this depth's result whole.
				ratedMoves = simpleAlphaBetaInit(gb, player, depth, ratedMoves, timeOut);
			} catch (Timeout e) {
				// Timeout ends the deepening, and the last assigned result is returned.
				break;
			} catch (Exception e) {
				// Other exceptions are only printed, and the next depth is still tried.
				e.printStackTrace();
			}
		}
		// Null if even depth 1 timed out.
		return ratedMoves;
	}

	
	/**
	 * Uses a DetailedValue (score and full expected path of moves) to iteratively
	 * deepen the search tree until a timeout occurs. This method allows a very small search tree depth 
	 * in each individual move, but the method will automatically give up if the calculation
	 * runs out of time.
	 * 
	 * @param gb The {@link GameBoard} of the current move.
	 * @param player The player that is moving.
	 * @param timeLimit How much time is allowed, in milliseconds.
	 *
	 * @return A 'DetailedValue' array with a full path of the expected moves and the
	 * minimax value.
	 */
	protected final static DetailedValue[] evaluateMove(GameBoard gb, int player, Coordinates move, long timeLimit) {
		DetailedValue[] ratedMoves = null;
		long timeOut = System.currentTimeMillis() + timeLimit;
		int maxDepth = gb.countStones(0);
		// iterative deepening.
		for (int depth = 1; depth <= Math.max(1, maxDepth); depth++) {
			try {
				// Each depth restarts with freshly generated moves and a full window, so nothing
				// carries over between depths.
				ratedMoves = detailedAlphaBetaInit(gb, player, depth, timeOut);
			} catch (Timeout e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ratedMoves;
	}

	/**
	 * Generates a list of {@link Coordinates} that have available moves of this
	 * player. Moves are generated row by row, each row from left to right.
	 * 
	 * @param gb {@link GameBoard} of the Position
	 * @param player Color of the player whose moves are queried.
	 * @return Array with all available moves.
	 */
	private final static Coordinates[] getAvailableMoves(GameBoard gb, int player) {
		// The array is sized by mobility, so checkMove must accept exactly mobility(player)
		// squares. More would overflow the array, and fewer leave null entries at the end. Squares
		// run 1-based from 1 to getSize().
		Coordinates[] possMoves = new Coordinates[gb.mobility(player)];
		int index = 0;
		for (int r = 1; r <= gb.getSize(); r++)
			for (int c = 1; c <= gb.getSize(); c++) {
				Coordinates where = new Coordinates(r, c);
				if (gb.checkMove(player, where)) {
					possMoves[index] = where;
					index++;
				}
			}
		return possMoves;
	}

	/**
	 * Simply returns the AlphaBetaValue with highest value according
	 * to 'compareTo'.
	 * 
	 * @param array The array with the evaluated moves.
	 * @return The best evaluated move, or null if the array is empty.
	 */
	protected final static AlphaBetaValue getMax(AlphaBetaValue[] array) {
		if (array.length == 0)
			return null;
		// Only a strictly greater value replaces max, so among equal values the earliest wins.
		AlphaBetaValue max = array[0];
		for (int i = 1; i < array.length; i++)
			if (array[i].compareTo(max) > 0)
				max = array[i];
		return max;
	}

	/**
	 * Static Eval function used by the AlphaBeta method to evaluate
	 * the state at a particular position
	 * 
	 * @param gb Gameboard of calculation
	 * @param maxColor Specifies which player is viewed as 'maxColor'
	 * @return int describing the evaluation of the position.
	 * @throws OutOfBoundsException
	 */
	private final static int eval(GameBoard gb, int maxColor) throws OutOfBoundsException {
		return PatternRater.ratePattern(gb, maxColor);
	}

	/**
	 * Evaluation of the final score.
	 * 
	 * @param gb Gameboard.
	 * @param maxColor Specifies which player is viewed as 'maxColor'
	 * @param minColor Specifies which is viewed as 'minColor'
	 * @return Final score. The simple stone count difference multiplied by 100.
	 */
	private final static int finalResult(GameBoard gb, int maxColor, int minColor) {
		// Example: 40 against 24 discs gives 1600.
		return (gb.countStones(maxColor) - gb.countStones(minColor)) * 100;
	}


	/**
	 * @param gb {@link GameBoard} of current position.
	 * @param maxColor Color of acting player
	 * @param depth Depth a search should go.
	 * @param ratedMoves Array of moves this method should consider in this order. If there are no moves it should consider all.
	 * @param timeout Point in time at which the search is aborted.
	 * @return Array with score of moves.
	 * @throws Timeout
	 * @throws OutOfBoundsException
	 */
	final static SimpleValue[] simpleAlphaBetaInit(GameBoard gb, int maxColor, int depth, SimpleValue[] ratedMoves, long timeout)
			throws Timeout, OutOfBoundsException {
		SimpleValue alpha = SimpleValue.getMin(), beta = SimpleValue.getMax();
		// TODO: additional to providing a sorted array of all moves this method can set alpha and stop the search for crappy moves.
		Coordinates[] availableMoves;
		if (ratedMoves != null) {
			// Sorts a copy ascending by compareTo.
			ratedMoves = ratedMoves.clone();
			Arrays.sort(ratedMoves);
			availableMoves = new Coordinates[ratedMoves.length];
			for (int i = 0; i < ratedMoves.length; i++)
				availableMoves[i] = ratedMoves[i].getCoordinates(0);
		} else {
			availableMoves = getAvailableMoves(gb, maxColor);
			ratedMoves = new SimpleValue[availableMoves.length];
		}
		if (availableMoves.length == 0)
			return new SimpleValue[0];
		for (int i = 0; i < ratedMoves.length; i++) {
			GameBoard hypothetical = gb.clone();
			hypothetical.makeMove(maxColor, availableMoves[i]);
			// Alpha is the best root value so far, so a later move is cut as soon as it cannot
			// beat it, and its value is then only a bound. The child starts at ply 1. It may return
			// alpha itself, an earlier entry, so each entry gets its own copy.
			ratedMoves[i] = (SimpleValue) alphaBetaMin(timeout, hypothetical, maxColor, Utils.other(maxColor), 1, depth, alpha, beta).clone();
			ratedMoves[i].setCoordinates(0, availableMoves[i]);
			// Only a strictly greater value raises alpha, so ties keep the earlier move as the
			// bound.
			if (ratedMoves[i].compareTo(alpha) > 0)
				alpha = ratedMoves[i];
		}
		return ratedMoves;
	}
	
	/**
	 * Rates every available move of the acting player with a search of the given depth.
	 * 
	 * @param gb {@link GameBoard} of current position.
	 * @param maxColor Color of acting player
	 * @param depth Depth a search should go.
	 * @param timeout Point in time at which the search is aborted.
	 * @return Array with score of moves.
	 * @throws Timeout
	 * @throws OutOfBoundsException
	 */
	protected final static DetailedValue[] detailedAlphaBetaInit(GameBoard gb, int maxColor, int depth, long timeout)
			throws Timeout, OutOfBoundsException {
		Coordinates[] availableMoves = getAvailableMoves(gb, maxColor);
		if (availableMoves.length == 0)
			return new DetailedValue[0];
		DetailedValue[] ratedMoves = new DetailedValue[availableMoves.length];
		for (int i = 0; i < availableMoves.length; i++) {
			GameBoard hypothetical = gb.clone();
			hypothetical.makeMove(maxColor, availableMoves[i]);
			// Each root move gets the full window from getMin to getMax and is never compared with
			// its siblings, so every returned score is exact rather than a bound.
			ratedMoves[i] = (DetailedValue) alphaBetaMin(timeout, hypothetical, maxColor, Utils.other(maxColor), 1, depth, DetailedValue.getMin(),
					DetailedValue.getMax());
			ratedMoves[i].setCoordinates(0, availableMoves[i]);
		}
		return ratedMoves;
	}

	protected final static AlphaBetaValue alphaBetaMax(long timeout, GameBoard gb, int maxColor, int minColor, int currentDepth, int endDepth,
			AlphaBetaValue alpha, AlphaBetaValue beta) throws OutOfBoundsException, Timeout {
		// Checked at every node. The Timeout unwinds the whole search back to the deepening loop.
		if (System.currentTimeMillis() > timeout)
			throw new Timeout();
		// A side without moves passes, and the other side moves at the same currentDepth, so a
		// pass costs no depth. If neither side can move the game is over, and the exact stone
		// result is returned as a final value.
		if (!gb.isMoveAvailable(maxColor)) {
			if (gb.isMoveAvailable(minColor)) {
				return alphaBetaMin(timeout, gb, maxColor, minColor, currentDepth, endDepth, alpha, beta);
			} else {
				return alpha.factory(finalResult(gb, maxColor, minColor), currentDepth, gb.countStones(0));
			}
		} else if (currentDepth >= endDepth) {
			return alpha.factory(eval(gb, maxColor), currentDepth);
		} else {
			AlphaBetaValue currentMove;
			Coordinates[] availableMoves = getAvailableMoves(gb, maxColor);
			for (Coordinates rMove : availableMoves) {
				GameBoard hypothetical = gb.clone();
				hypothetical.makeMove(maxColor, rMove);
				currentMove = alphaBetaMin(timeout, hypothetical, maxColor, minColor, currentDepth + 1, endDepth, alpha, beta);
				if (currentMove.compareTo(alpha) > 0) {
					// Cloned before setCoordinates, so the returned child object, which may be a
					// shared bound, is not altered. The path index equals the ply: the root move
					// sits at 0 and this reply at currentDepth.
					alpha = currentMove.clone();
					alpha.setCoordinates(currentDepth, rMove);
				}
				// The min side above never allows a value at or over beta, so the remaining moves
				// are skipped.
				if (alpha.compareTo(beta) >= 0)
					return alpha;
			}
		}
		// This is either the improved clone or the unchanged incoming alpha.
		return alpha;
	}

	protected final static AlphaBetaValue alphaBetaMin(long timeout, GameBoard gb, int maxColor, int minColor, int currentDepth, int endDepth,
			AlphaBetaValue alpha, AlphaBetaValue beta) throws OutOfBoundsException, Timeout {
		if (System.currentTimeMillis() > timeout)
			throw new Timeout();
		if (!gb.isMoveAvailable(minColor)) {
			if (gb.isMoveAvailable(maxColor))
				return alphaBetaMax(timeout, gb, maxColor, minColor, currentDepth, endDepth, alpha, beta);
			else
				return alpha.factory(finalResult(gb, maxColor, minColor), currentDepth, gb.countStones(0));
		} else if (currentDepth >= endDepth)
			return alpha.factory(eval(gb, maxColor), currentDepth);
		else {
			AlphaBetaValue currentMove;
			Coordinates[] availableMoves = getAvailableMoves(gb, minColor);
			for (Coordinates rMove : availableMoves) {
				GameBoard hypothetical = gb.clone();
				hypothetical.makeMove(minColor, rMove);
				currentMove = alphaBetaMax(timeout, hypothetical, maxColor, minColor, currentDepth + 1, endDepth, alpha, beta);
				// Mirror of alphaBetaMax: only a strictly smaller result lowers beta, and the cut
				// fires once beta drops to alpha or below.
				if (currentMove.compareTo(beta) < 0) {
					beta = currentMove.clone();
					beta.setCoordinates(currentDepth, rMove);
				}
				if (alpha.compareTo(beta) >= 0)
					return beta;
			}
		}
		return beta;
	}

}
