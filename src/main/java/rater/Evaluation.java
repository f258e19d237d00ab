package rater;

import java.util.ArrayList;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.Utils;

/**
 * This is used to evaluate a single game-move in the context of the game.
 *
 * http://www.ultraboardgames.com/othello/strategy.php
 */
public class Evaluation {
  /**
   * Limits on the score gap between the best and the played move, in the same hundredths the
   * scores use. A gap above 300 is a blunder, above 100 an inaccuracy, otherwise a good move.
   */
  static final int goodMove = 100, inaccuracyMove = 300;
  int blunderCountRed = 0, blunderCountGreen = 0;
  int inaccuracyCountRed = 0, inaccuracyCountGreen = 0;
  int goodMoveCountRed = 0, goodMoveCountGreen = 0;
  /**
   * Sums of best score minus played score for each player. getSummary divides them by the move
   * count to get the average error.
   */
  int totalErrorRed = 0, totalErrorGreen = 0;
  int movesRed = 0, movesGreen = 0;

  /**
   * The same heuristic instances are reused for every explained move, so their red and green
   * counts add up over the whole game.
   */
  ArrayList<Heuristics> midgameHeuristics;
  ArrayList<Heuristics> endgameHeuristics;

  public Evaluation() {
    midgameHeuristics = new ArrayList<Heuristics>();
    midgameHeuristics.add(new CornerHeuristics());
    midgameHeuristics.add(new MobilityHeuristics());
    midgameHeuristics.add(new XSquareHeuristics());
    midgameHeuristics.add(new StableStonesHeuristics());
    midgameHeuristics.add(new GreedyHeuristics());

    endgameHeuristics = new ArrayList<Heuristics>();
    endgameHeuristics.add(new EndgameHeuristics());
  }


  public String getSummary() {
    StringBuffer out = new StringBuffer();

    out.append("Game Summary:\n");
    out.append(String.format("\t\t%s\t%s\n", Utils.toString(1), Utils.toString(2)));
    out.append("-MOVE RATINGS-\n");
    out.append(String.format("Good moves:\t%s\t%s\n", goodMoveCountRed,
                goodMoveCountGreen));
    out.append(String.format("Inaccuracies:\t%s\t%s\n", inaccuracyCountRed,
                inaccuracyCountGreen));
    out.append(String.format("Blunders:\t%s\t%s\n", blunderCountRed,
                blunderCountGreen));
    // Rounds the average, then divides by 100 to show it in score units. Example: a total of 750
    // over 3 moves gives 250, printed as 2.5.
    out.append(String.format("Average Error:\t%s\t%s\n",
          Math.round(totalErrorRed * 1f / (movesRed)) / 100f,
          Math.round(totalErrorGreen * 1f / (movesGreen)) / 100f));
    out.append("\n");


    out.append("-ERROR TYPES-\n");
    for (Heuristics h : midgameHeuristics) {
      out.append(String.format("%s:\t%s\t%s\n", h.getTitle(), 
            h.getRedCount(), h.getGreenCount()));
    }
    for (Heuristics h : endgameHeuristics) {
      out.append(String.format("%s:\t%s\t%s\n", h.getTitle(), 
            h.getRedCount(), h.getGreenCount()));
    }

    out.append("\n ***\n\n");
    out.append("THEORY (from www.ultraboardgames.com/othello/strategy.php)\n\n");
    // Don't list heuristics that did not appear in the game.
    for (Heuristics h : midgameHeuristics) {
      if (h.getRedCount() == 0 && h.getGreenCount() == 0) continue;
      out.append(String.format("%s:\n", h.getTitle()));
      String[] lines = h.getTheory().split("\\n");
      for (String line : lines) {
        out.append("\t").append(line).append("\n");
      }
      out.append("\n");
    }
    for (Heuristics h : endgameHeuristics) {
      if (h.getRedCount() == 0 && h.getGreenCount() == 0) continue;
      out.append(String.format("%s:\n", h.getTitle()));
      String[] lines = h.getTheory().split("\\n");
      for (String line : lines) {
        out.append("\t").append(line).append("\n");
      }
      out.append("\n");
    }

    return out.toString();
  }

  /**
   * @param player The player to play at gb
   * @param ratedMoves The move list in the board gb to be evaluated
   * @param playerMove The move given 
   */
  public String explain(int player, GameBoard gb, 
      Coordinates playerMove, DetailedValue[] ratedMoves) {
    StringBuffer out = new StringBuffer();
    out.append("Game Board:\n");
    /**  print game board */
    try {
      // The player is passed as both last and next player, so the dots mark this player's legal
      // moves. A null move means no stone is highlighted. A printing failure is only logged and
      // the text goes on.
      out.append(new GameBoardPrinter(gb , null, player, player));
    } catch (Exception e) {
      e.printStackTrace();
    }
    out.append(Utils.toString(player) + " ");
    /** if player can not move, he passes */
    if (ratedMoves == null || ratedMoves.length == 0) {
      out.append("passes.");
      return out.toString();
    }
    out.append("moves " + playerMove.toMoveString() + ". ");

    // Starting from the minimum lets any rated move replace it. If no rated line starts with
    // playerMove, playerMoveValue stays at this minimum.
    DetailedValue bestMove =  DetailedValue.getMin();
    DetailedValue playerMoveValue = DetailedValue.getMin();

    /** Determine the best move and the players move from all possible moves */
    for (DetailedValue rMove : ratedMoves) {
      if (rMove.getCoordinates(0).equals(playerMove)) {
        playerMoveValue = rMove;
      }
      // Strictly greater keeps the first of several equally rated best moves.
      if (rMove.compareTo(bestMove) > 0) {
        bestMove = rMove;
      }
    }
    
    /** update error counts */
    if (player == 1) {
      movesRed ++;    
      totalErrorRed += bestMove.getScore() - playerMoveValue.getScore();
    } else {
      movesGreen ++;
      totalErrorGreen += bestMove.getScore() - playerMoveValue.getScore();
    }

    boolean explain = false;
    
    /** Discover type of error based on the size of the difference */
    int difference = Math.abs(playerMoveValue.getScore() - bestMove.getScore());
    if (difference > inaccuracyMove) {
      out.append("Blunder, ");
      if (player == 1) {
        blunderCountRed++;
      } else {
        blunderCountGreen++;
      }
      explain = true;
    } else if (difference > goodMove) {
      out.append("Inaccuracy, ");
      if (player == 1) {
        inaccuracyCountRed++;
      } else {
        inaccuracyCountGreen++;
      }
      explain = true;
    } else {
      out.append("Good move!");
      if (player == 1) {
        goodMoveCountRed++;
      } else {
        goodMoveCountGreen++;
      }
      explain = false;
    }

    /** The rest of the function explains why the move was not optimal
     * (if it wasn't) */
    if (explain) {
      out.append(String.format("a better move would have been %s:\n",
            bestMove.getCoordinates(0).toMoveString()));
      /** Add all information about the move's values, as well as the values of 
       * all its siblings */
      for (DetailedValue move : ratedMoves) {
        // Labels are chosen by matching score, not by square, so every move that shares the played
        // move's score gets the player label.
        if (move.getScore() == playerMoveValue.getScore())
          out.append(Utils.toString(player) + ":");
        else if (move.getScore() == bestMove.getScore())
          out.append("best:");
        out.append(String.format("\t%s: %s\n",
              move.getCoordinates(0).toMoveString(), 
              move.getScore() / 100f));
      }

      // simulate the game outcome for below each of the currently evaluated moves
      GameBoardPrinter[] bestSim, playerSim;
      // Both lines start from gb. simulateGame works on clones, so gb itself is not changed.
      playerSim = simulateGame(gb, player, playerMoveValue);
      bestSim = simulateGame(gb, player, bestMove);

      /** Create a list of heuristics to be used to explain the mistake */
      ArrayList<Heuristics> heuristics;
      if (bestMove.isFinal()) {
        heuristics = endgameHeuristics;
      } else {
        heuristics = midgameHeuristics;
      }

      /** Determine if the heuristic applies to any of the simulated turns */
      for (Heuristics h : heuristics) {
        // initialize must run before getExplanationMove is read. It overwrites explanationMove and
        // may raise the heuristic's counts.
        h.initialize(playerSim, bestSim, player);
      }
      /** Find the deepest explanatory move */
      int maxExpDepth = Integer.MIN_VALUE;
      for (int i = 0; i < heuristics.size(); i++) {
        int expDepth = heuristics.get(i).getExplanationMove();
        if (expDepth > maxExpDepth)
          maxExpDepth = expDepth;
      }

      /** Print out the simulated moves and key explanations */
      if (maxExpDepth > 0) {
        out.append("\n Simulated game:\n");
        out.append("        Your move                Best move\n");
        out.append("    -----------------------------------------\n");
      }

      // Keeps i inside both simulations, whose last index equals their number of moves.
      maxExpDepth = Math.min(maxExpDepth, Math.min(playerSim.length -1, 
            bestSim.length -1));
      // Starts at 1 because entry 0 is the unchanged starting position.
      for (int i = 1 ; i <= maxExpDepth; i++) {
        out.append(sideBySide(playerSim[i].toString(), 
              bestSim[i].toString(), 4, 5));
        for (Heuristics e : heuristics) {
          if (e.getExplanationMove() == i) {
            out.append(String.format("    %s", e.getExplanation()));
          }
        }
        out.append("\n");
      }
    }
    return out.toString();
  }

  /** Create a representation of the two boards next to each other for the 
   * heuristics to return objects that can be printed. */
  private static String sideBySide(String s1, String s2, int prespace,
      int afterspace) {
    String[] lines1 = s1.split("\\n");
    String[] lines2 = s2.split("\\n");
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < lines1.length; i++) {
      // An adequate leading space
      out.append(repeat(' ', prespace));
      out.append(lines1[i]);
      // Pads the left column to afterspace + 18 characters, the width of a board row. Example: an
      // 18-character row with afterspace 5 gets 5 spaces. Both columns must have the same number
      // of lines.
      out.append(repeat(' ', afterspace + 18 - lines1[i].length()));
      out.append(lines2[i]).append("\n");
    }
    return out.toString();
  }

  /** @return A string consisting of amount characters c */
  private static StringBuffer repeat(char c, int amount) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < amount; i++) {
      out.append(c);
    }
    return out;
  }

  /** Return an array of GameBoardPrinters. Entry 1 in the returned array is 
   * the gb after the first move in the value of the player is played. etc. */
  private static GameBoardPrinter[] simulateGame(GameBoard gb, 
      int player, DetailedValue move) {
    Coordinates[] moves = move.getCoordinatesArray();
    // Entry 0 is the starting position, and entry i + 1 is the board after moves[i].
    GameBoardPrinter[] simulation = new GameBoardPrinter[moves.length + 1];
    GameBoard s = gb.clone();
    // lastP is 0 for the start position, where no move has been played yet.
    int nextP = player;
    int lastP = 0;
    // Each stored board is a clone, so later moves on s do not change positions already stored.
    simulation[0] = new GameBoardPrinter(s.clone(), null, 
        lastP, nextP);
    for (int i = 0; i < moves.length; i++) {
      // change the gb, assuming the level is less or equal to the calculated length
      s.makeMove(nextP, moves[i]);
      // update players
      lastP = nextP;
      // If the opponent has no move, nextP stays unchanged, so the same player makes the next move
      // in the line.
      if (s.isMoveAvailable(Utils.other(nextP))) {
        nextP = Utils.other(nextP);
      }
      // store new gb
      simulation[i + 1] = new GameBoardPrinter(
          s.clone(), moves[i], lastP, nextP);
    }
    return simulation;
  }
}
