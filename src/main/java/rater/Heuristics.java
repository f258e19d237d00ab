package rater;

/**
 * This is the superclass for man Heuristics that are used to explain
 * a given move.
 */
public abstract class Heuristics {
  /**
   * Set anew by every initialize call.
   */
  int player; // The player that is being evaluated.
  int explanationMove;
  /**
   * Keeps the text from the last time the heuristic triggered. It is not reset when a later call
   * does not trigger.
   */
  String explanation = "No explanation available yet.";
  /**
   * These counts are never reset, so they add up across every initialize call on this instance.
   */
  int redCount = 0;
  int greenCount = 0;

    /** Go through all moves for one player and calculate the difference in the heuristic.
   * Saves the first moves for which the difference in the heuristic is >=
   * getThreshold(). This function should be called before any explanation is to
   * be asked for.
   *
   * @param playerProgression The moves by the player who is being explained
   * @param bestProgression The moves by the player who the difference in the heuristic is with
   * @param player which player's moves should be taken into account
   */
  public void initialize(GameBoardPrinter[] playerProgression, 
                         GameBoardPrinter[] bestProgression,
                         int player) {
    this.player = player;
    // Reset so that a heuristic that does not trigger reports 0. A trigger at turn 0 also reports
    // 0.
    explanationMove = 0;
    // Compares the two lines turn by turn, by the same index, up to the shorter line.
    for (int i = 0; i < Math.min(playerProgression.length, bestProgression.length); i++) {
      int playerScore = getScore(playerProgression[i], player);
      int bestScore = getScore(bestProgression[i], player);
      // A higher score is better for the player. Example: with threshold 3, a best score of -4
      // against a played score of -8 differs by 4 and triggers.
      if (bestScore - playerScore >= this.getThreshold()) {
        explanation = getExplanation(playerProgression[i], bestProgression[i]);
        explanationMove = i;
        if (player == 1) {
          redCount ++;
        } else {
          greenCount ++;
        }
        // Only the first qualifying turn is used, so one call adds at most one to a count.
        break;
      }
    }
  }
  
  /** @return The explanation of the heuristic */
  String getExplanation() {
    // Gives the title on its own line, then each explanation line indented by a tab.
    StringBuffer out = new StringBuffer(getTitle());
    out.append(":\n");
    String[] lines = explanation.split("\\n");
    for (String line : lines) {
      out.append("\t").append(line).append("\n");
    }
    return out.toString();
  }

  /** @return The number of times this heuristic applied to RED */
  int getRedCount() {
    return redCount;
  }

  /** @return The number of times this heuristic applied to GREEN */
  int getGreenCount() {
    return greenCount;
  }

  /** @return The turn in which the hueristic reached it's threshold */
  int getExplanationMove() {
    return explanationMove;
  }

  /** 
   * A very short title of the heuristic.
   *
   * @return A short title of the heuristic
   */
  protected abstract String getTitle();

  /**
   * Return the theoretical background of the heuristic.
   *
   * @return A string explaining the theory behind the score
   */
  protected abstract String getTheory();

  /**
   * The threshold at which the heuristic is triggered.
   * For the CornerHeuristic, this would be the minimum difference 
   * in the number of corners between two moves which triggers this
   * explanation.
   * 
   * @return The minimum threshold before the HEuristic gives an explanatin
   */
  protected abstract int getThreshold();

  /**
   * Return an explanation such as:
   * "White could have moved to corner in two moves"
   *
   * @param playerBoard The GameBoard after the current player's move
   * @param bestBoard The GameBoard after the indicated best move
   *
   * @return An explanation for the Heuristic
   */
  protected abstract String getExplanation(GameBoardPrinter playerBoard, 
      GameBoardPrinter bestBoard);

  /** Return the score for the GameBoard according to this Heuristic.
   * This function will be used on each turn to determine the first move at
   * which a sub-optimal move is explainable by this Heuristic. 
   *
   * @param board The GameBoard to be evaluated 
   * @param player The player from whose perspective the game is to be evaluated
   *
   * @return The score for the given GameBoard
   */
  protected abstract int getScore(GameBoardPrinter board, int player);
}
