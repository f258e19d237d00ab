package rater;

import reversi.Utils;

/**
 * Returns the mobility of a certain player.
 *
 * A high difference in the mobility between the two players can be a good
 * indicator for advantage.
 */
public class MobilityHeuristics extends Heuristics {
  @Override
  protected String getTitle() {
    return "Mobility";
  }
  @Override
  protected String getTheory() {
    return "Mobility describes the number of possible moves a player has. If you\n"
          + "have many good options to place a disc while your opponent has only\n"
          + "a few poor ones, you are in control of the game. Try always to minimize\n"
          + "your opponents move options. Less importantly, maximize your own move options.";
  }
  @Override
  protected int getThreshold() { return 3; }

  @Override
  protected String getExplanation(GameBoardPrinter playerBoard, 
      GameBoardPrinter bestBoard) {
    // Counts the opponent's moves on both boards, whichever player is to move on them.
    int playerMobility = playerBoard.gb.mobility(Utils.other(player));
    int bestMobility = bestBoard.gb.mobility(Utils.other(player));
    return String.format("%s could have left its opponent only %s positions to play instead of %s positions.",
      Utils.toString(player), bestMobility, playerMobility);
  }

  /** Return the mobility for the player -- is to be minimized */
  @Override
  protected int getScore(GameBoardPrinter board, int player) {
    // Uses this.player, which initialize sets, not the parameter. Positions where the opponent is
    // not next to move score 0. Example: 5 opponent moves against 9 scores -5 against -9, a
    // difference of 4, which meets the threshold 3.
    if (board.nextPlayer == Utils.other(this.player))
      return -board.gb.mobility(Utils.other(this.player));
    else
      return 0;
  }
}
