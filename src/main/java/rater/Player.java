package rater;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.ReversiPlayer;

/**
 * A class that can play the Reversi game
 */
public class Player implements ReversiPlayer {
  int myColor;
  long timeLimit;
  AlphaBeta alphaBeta;

  /**
   * This function is be called once at the beginning of the game
   *
   * @param color is either 1 (red) or 2 (green)
   * @param timeLimit is the time limit in milliseconds
   */
  @Override
  public final void initialize(int color, long timeLimit) {
    myColor = color;
    this.timeLimit = timeLimit;

    // The instance is discarded, so only what its constructor does matters.
    new PatternRater();
  }

  /**
   * This function asks for the next move
   */
  @Override
  public final Coordinates nextMove(GameBoard gb) {
    SimpleValue[] ratedMoves = AlphaBeta.getSimpleValue(gb, myColor, timeLimit);
    // No rated moves means there is no legal move, and null is returned as a pass.
    if (ratedMoves.length == 0) {
      return null;
    }
    // The highest-rated line is chosen, and its first coordinate is the move to play now.
    return AlphaBeta.getMax(ratedMoves).getCoordinates(0);
  }
}
