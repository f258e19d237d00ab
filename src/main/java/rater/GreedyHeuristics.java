package rater;

import reversi.Utils;

/**
 * Rewards having fewer of one's own discs on the board
 * while fewer than 40 fields are empty.
 */
public class GreedyHeuristics extends Heuristics {
  @Override
  protected String getTitle() {
    return "Less is more";
  }
  @Override
  protected String getTheory() {
    return "The easiest way to increase your relative mobility compared\n"
      + "to that of your opponent is to have fewer pieces on the board.";
  }
  @Override
  protected int getThreshold() { return 3; }
  @Override
  protected String getExplanation(GameBoardPrinter playerBoard,
      GameBoardPrinter bestBoard) {
    return String.format("%s could have had less stones, which could lead to higher mobility.",
        Utils.toString(player));
  }
  /** Fewer own stones score higher while fewer than 40 fields are empty. */
  @Override
  protected int getScore(GameBoardPrinter board, int player) {
    // countStones(0) counts empty fields. While 40 or more are empty the score is 0, so this
    // heuristic cannot trigger. Example: 30 empty fields and 20 own stones give -20.
    if (board.gb.countStones(0) < 40)
      return -board.gb.countStones(player);
    else
      return 0;
  }
}
