/*
 * Judges endgame moves by the final disc count: getScore is nonzero only on a board where neither
 * side can move, and getExplanation words the gap between the stone differences after the best
 * move and after the played move.
 */
package rater;

import reversi.Utils;

/**
 * Tries to guide the player to maximize the final discs at endgame.
 *
 */
public class EndgameHeuristics extends Heuristics {

	@Override
	protected String getTitle() {
		return "Endgame";
	}

	@Override
	protected String getTheory() {
		return "When you can calculate to the end, try to maximize the number of discs you have.";
	}

	@Override
	protected int getThreshold() {
		return 1;
	}

	@Override
	protected String getExplanation(GameBoardPrinter playerBoard, GameBoardPrinter bestBoard) {
		int bestMoveScore, playerMoveScore;
		// Both differences are taken from the player's side, so a positive value means ahead; for
		// example best 4 and played -2 selects the first message.
		bestMoveScore = bestBoard.gb.countStones(player) - bestBoard.gb.countStones(Utils.other(player));
		playerMoveScore = playerBoard.gb.countStones(player) - playerBoard.gb.countStones(Utils.other(player));
		if (bestMoveScore > 0 && playerMoveScore != 0)
			return String.format("%s could have won with the stone difference %s instead of %s.", Utils.toString(player), bestMoveScore,
					playerMoveScore);
		else if (bestMoveScore > 0 && playerMoveScore == 0)
			return String.format("%s could have won with the stone difference %s instead of a draw.", Utils.toString(player), bestMoveScore);
		else if (bestMoveScore == 0 && playerMoveScore < 0)
			return String.format("%s could have drawn the game instead of loosing with the stone difference %s.", Utils.toString(player),
					playerMoveScore);
		else
			return String.format("%s could have lost with the stone difference %s instead of %s.", Utils.toString(player), bestMoveScore,
					playerMoveScore);
	}

	@Override
	protected int getScore(GameBoardPrinter board, int player) {
		int others = Utils.other(player);
		// When neither side has a move the game is over, so the player's own disc count is
		// returned; otherwise the result is 0.
		if (!board.gb.isMoveAvailable(player) && !board.gb.isMoveAvailable(others))
			return board.gb.countStones(player);
		else
			return 0;
	}

}
