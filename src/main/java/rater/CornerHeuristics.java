/*
 * Rates a position by who owns the corners and explains corner differences between the board after
 * the played move and the board after the best move. getScore counts corners held on one board,
 * and getExplanation walks the same four corners, adding one line for each corner the played move
 * failed to take or left to the opponent.
 */
package rater;

import reversi.Coordinates;
import reversi.OutOfBoundsException;
import reversi.Utils;

/**
 * Heuristics for corner. Important to win the corner from the opponents
 * 
 */
public class CornerHeuristics extends Heuristics{

	/**
	 * Corners of an 8x8 board with 1-based rows and columns; cornerNames is index-aligned with
	 * this array, so the same index names each corner in messages.
	 */
	private static final Coordinates[] cornerCoordinates = new Coordinates[] { new Coordinates(1, 1), new Coordinates(1, 8),
			new Coordinates(8, 1), new Coordinates(8, 8) };
	private static final String[] cornerNames = new String[] { "top left", "top right", "bottom left", "bottom right" };


	@Override
	protected final String getTitle() {
		return "Corners";
	}

	@Override
	protected final String getTheory() {
		return "The corners are special because corner discs can never be\noutflanked. Because of this, they can protect whole\ncollections of discs from capture.";
	}

	@Override
	protected final int getThreshold() {
		return 1;
	}

	@Override
	protected String getExplanation(GameBoardPrinter playerBoard, GameBoardPrinter bestBoard) {
		StringBuffer out = new StringBuffer();
		int p, b;
		for (int i = 0; i < cornerCoordinates.length; i++) {
			try {
				p = playerBoard.gb.getOccupation(cornerCoordinates[i]);
				b = bestBoard.gb.getOccupation(cornerCoordinates[i]);
				// Example: if the top right corner belongs to the opponent after the played move
				// and is empty after the best move, the second branch reports it as lost.
				if (p != player && b == player)
					out.append(String.format("%s could have won the %s corner.\n", Utils.toString(player), cornerNames[i]));
				else if (p == Utils.other(player) && b == 0)
					out.append(String.format("%s loses the %s corner.\n", Utils.toString(player), cornerNames[i]));
			} catch (OutOfBoundsException e) {
				e.printStackTrace(); // this exception should never be thrown for corner positions
			}
		}
		return out.toString();
	}

	@Override
	protected int getScore(GameBoardPrinter board, int player) {
		// Own corners add one, opponent corners subtract one and empty corners count zero, so the
		// result lies between -4 and 4.
		int count = 0;
		try {
			for (Coordinates corner : cornerCoordinates) {
				if (board.gb.getOccupation(corner) == player)
					count++;
				else if (board.gb.getOccupation(corner) == Utils.other(player))
					count--;
			}
		} catch (OutOfBoundsException e) {
			e.printStackTrace();
		}
		return count;
	}

}
