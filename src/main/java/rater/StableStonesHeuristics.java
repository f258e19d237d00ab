/*
 * Scores a board by stable discs as the player's count minus the opponent's, both found by
 * getStable on the same board. The explanation sets those two counts on the played board beside
 * the counts on the best board.
 */
package rater;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.OutOfBoundsException;
import reversi.Utils;

public class StableStonesHeuristics extends Heuristics {

	@Override
	protected String getTitle() {
		return "Stable Discs";
	}

	@Override
	protected String getTheory() {
		return "Stable discs are discs that cannot be flipped for the rest of the game,\nno matter how the game will develop. Usually, it takes until the end\ngame before you can gain stable discs. The corners are stable discs,\nbut also the discs next to the corner on the edges, etc...";
	}

	@Override
	protected int getThreshold() {
		return 3;
	}

	@Override
	protected String getExplanation(GameBoardPrinter playerBoard,
			GameBoardPrinter bestBoard) {

		final int playerStableP = getStable(playerBoard.gb, player);
		final int playerStableO = getStable(playerBoard.gb, Utils.other(player));
		final int bestStableP = getStable(bestBoard.gb, player);
		final int bestStableO = getStable(bestBoard.gb, Utils.other(player));

		return String
				.format("%s could have achieved %s stable stones and its opponent %s,\nInstead of %s stable stones and its opponent %s.",
						Utils.toString(player), bestStableP, bestStableO,
						playerStableP, playerStableO);
	}

	@Override
	protected int getScore(GameBoardPrinter board, int player) {

		// Positive when the player holds more stable discs; for example, 5 own and 2 opposing give
		// 3.
		return getStable(board.gb, player) - getStable(board.gb, Utils.other(player));
	}

	private int getStable(final GameBoard gb, final int player) {
		// we set a border to avoid checking if previous/next exist
		final boolean[][] stable = new boolean[gb.getSize() + 2][gb.getSize() + 2];
		// Border cells count as stable, so edge and corner discs can pass the axis test through
		// them. For example, a corner disc at (1,1) has a border neighbour on every axis and is
		// marked on the first pass.
		for (int r = 0; r <= gb.getSize() + 1; r++)
			for (int c = 0; c <= gb.getSize() + 1; c++) {
				if (r == 0 || r == gb.getSize() + 1 || c == 0
						|| c == gb.getSize() + 1)
					stable[r][c] = true;
				else
					stable[r][c] = false;
			}
		// a disc is stable if along each of the four axes at least one neighbour is stable
		final int[][] dirs = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { -1, 1 } };
		boolean success = true;
		boolean s;
		int stableCount = 0;
		try {
			// Passes repeat until one marks nothing new, because a disc marked late in a pass can
			// make an earlier-scanned disc stable on the next pass. Each disc is counted once,
			// since only unmarked discs are tested.
			while (success) {
				success = false;
				for (int r = 1; r <= gb.getSize(); r++) {
					for (int c = 1; c <= gb.getSize(); c++) {
						final Coordinates where = new Coordinates(r, c);
						if (!stable[r][c]
								&& gb.getOccupation(where) == player) {
							s = true;
							// Only the player's own marked discs and the border count as stable
							// neighbours; opponent discs never do.
							for (final int[] dir : dirs) {
								if (!(stable[r + dir[0]][c + dir[1]] || stable[r
										- dir[0]][c - dir[1]]))
									s = false;
							}
							if (s) {
								stable[r][c] = true;
								success = true;
								stableCount++;
							}
						}
					}
				}
			}
		} catch (final OutOfBoundsException e) {
			e.printStackTrace();
		}
		return stableCount;
	}

}
