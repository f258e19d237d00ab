package rater;

import java.util.ArrayList;
import java.util.Scanner;

import reversi.BoardFactory;
import reversi.Coordinates;
import reversi.GameBoard;
import reversi.Utils;

/**
 * This class uses the AlphaBeta algorithm to evaluate Reversi boards.
 */
public class Rater {
  int playerColor, opponentColor;
  String rateBoard;
  Rating lastRating;

  static final String analyzeLink = "https://reversi.example/analyze.php?log=";
  
  /**
   *  Sets up the rater to be ready to provide ratings for boards
   */ 
  public Rater() {
    new PatternRater();
    // The first rating is an even 32 to 32 split of the 64 squares, which the first update
    // compares against.
    this.lastRating = new Rating(32, 32);
  }

  /**
   * Analyses a game typed at the console as a game string
   */
  public static void main(String[] args) {
    rateGame();
  }

  /**
   * Rates the given board
   * It stores the expected outcome for RED and GREEN in rateBoard
   *
   * @param gb Gameboard to be rated
   * @param player Player to make next turn
   * @param timeLimit Time limit in milliseconds to calculate that move
   *
   * @return A rating for the board
   */
  public final Rating rateBoard(GameBoard gb, int player, long timeLimit) {
    SimpleValue bestMove;
    int red, green;

    // If the player cannot move but the opponent can, the opponent's turn is rated. player is
    // switched so the red and green signs below follow the side that moves.
    if (gb.isMoveAvailable(player)) {
      bestMove = (SimpleValue) AlphaBeta.getMax(AlphaBeta.getSimpleValue(
            gb, player, timeLimit));
    } else if (gb.isMoveAvailable(Utils.other(player))) {
      player = Utils.other(player);
      bestMove = (SimpleValue) AlphaBeta.getMax(AlphaBeta.getSimpleValue(
            gb, player, timeLimit));
    } else {
      // Neither side can move, so the game is over. The value is built as AlphaBeta's final
      // values are: the stone difference times 100, with the empty fields as depth.
      int score = gb.countStones(player) 
                        - gb.countStones(Utils.other(player));
      bestMove = new SimpleValue(score * 100, gb.countStones(0), true);
    }

    if (bestMove.isFinal()) {
      if (player == 1) {
        // Example: a depth of 10 and a score of 800 for RED give red 27 + 4 = 31 and green 27 - 4
        // = 23. Integer division rounds toward zero.
        red = (64 - bestMove.getDepth()) / 2 + bestMove.getScore() / 200;
        green = (64 - bestMove.getDepth()) / 2 - bestMove.getScore() / 200;
      } else {
        red = (64 - bestMove.getDepth()) / 2 - bestMove.getScore() / 200;
        green = (64 - bestMove.getDepth()) / 2 + bestMove.getScore() / 200;
      }

      rateBoard = "Expected Outcome: RED:" + red
          + " vs GREEN:" + green + " (Calculated to the end)";
    }
    else {
      if (player == 1) {
        // The estimate is split around 32. Example: a score of 1000 for RED gives 37 against 27.
        red = 32 + bestMove.getScore() / 200;
        green = 32 - bestMove.getScore() / 200;
      } else {
        red = 32 - bestMove.getScore() / 200;
        green = 32 + bestMove.getScore() / 200;
      }
      // Keeps both estimates within the 0 to 64 stones of a board.
      red = Math.max(Math.min(red, 64), 0);
      green = Math.max(Math.min(green, 64), 0);

      rateBoard = "Expected Outcome - RED:" + red
          + " vs GREEN:" + green;

    }
    Rating newRating = new Rating(red, green);
    // Returns the update of the previous rating, but stores the new raw rating. The next call
    // therefore compares against this one, not against the combined result.
    Rating out = lastRating.update(newRating);
    this.lastRating = newRating;
    return out;
  }
  
  /**
   * Asks the user whether he wishes to analyze the given Game or not. If so,
   * the user is asked for how long the analysis may take
   *
   * @param startGameBoard The starting gameBoard from which to play the
   *                       analyzed game
   * @param moveList       All moves which were made in the course of the game
   */
  public static final void askForGameRating(GameBoard startGameBoard, 
    ArrayList<Coordinates> moveList) {
    StringBuffer gameString = new StringBuffer();

    // work out the game string and print it
    for (Coordinates coord : moveList) {
      // Null entries are passes and are left out. Every move adds two characters.
      if (coord != null) gameString.append(coord.toMoveString());
    }

    System.out.println("\nThis is the unique string for that the game: " + gameString.toString());
    System.out.println("\nDo you want to analyze the game? (y/n)");
    // do you want to analyze the game?
    Scanner scanner  = new Scanner(System.in);
    boolean validInput = false;
    boolean analyze = false;
    while (!validInput) {
      // Reads one whitespace-separated token. Input is lowercased, so "Y" and "No" are accepted.
      String input = scanner.next().toLowerCase();
      if (input.equals("y") || input.equals("yes")) {
        analyze = true;
        validInput = true;
      } else if (input.equals("n") || input.equals("no")) {
        analyze = false;
        validInput = true;
      } else {
        System.out.println(input + " is not a valid answer. Please write \"y\" "
            + "if you want to analyze the game and \"n\" if you don't.");
        continue;
      }
    }
    if (analyze) {
      rateGame(startGameBoard, moveList);
    }
  }

  /**
   * Asks for the gamestring of a game which is later rated by this Rater
   */
  public static final void rateGame() {
    System.out.println("\nPlease enter the gamestring which you want to be rated:");

    // read the game string until it is valid
    Scanner scanner  = new Scanner(System.in);
    boolean validInput = false;
    ArrayList<Coordinates> moveList = null;
    // Repeats until a token parses. parseGameString prints the reason before it throws, except
    // for a string that ends in half a move.
    while (!validInput) {
      String gameString = scanner.next().toLowerCase();
      try {
        moveList = parseGameString(gameString);
        validInput = true;
      } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
        System.out.println("Please try again.");
      }
    }

    GameBoard startGB = BoardFactory.create();
    rateGame(startGB, moveList);
  }
  

  /** 
   * Checks if the gamestring represents a valid game and returns it
   * as an ArrayList of Coordinates if it does. If not, an IllegalArgumentException
   * is thrown.
   * @param gameString The gamestring to be parsed
   */
  public static final ArrayList<Coordinates> parseGameString(String gameString) {
    int player;
    int row;
    int col;
    Coordinates coord;

    GameBoard gb = BoardFactory.create();
    player = 1;
    // Each move takes two characters, such as "d3".
    ArrayList<Coordinates> coordinates = new ArrayList<Coordinates>(gameString.length() / 2);
    for (int i = 0; i < gameString.length(); i+= 2) {
      // Maps letter a to column 1 and a digit character to its value. Example: "d3" gives column 4
      // and row 3.
      col = gameString.charAt(i) + 1 - 'a'; // convert zero-based to 1 based
      row = gameString.charAt(i + 1) - '0';

      if (!(col >= 1 && col <= 8 && row >= 1 && row <= 8)) {
        System.out.println("Malformed game string:");
        System.out.println(gameString);
        // The carets sit under the two characters that failed.
        System.out.println(repeat(' ', i) + "^^");
        System.out.println(gameString.substring(i, i + 2) + " is not a valid Coordinate.");
        throw new IllegalArgumentException("");
      }

      // Coordinates takes the row first and the column second.
      coord = new Coordinates(row, col);
      // The string records no passes. If the expected player cannot play here, the other player is
      // assumed to move after a pass.
      if (!gb.checkMove(player, coord)) player = Utils.other(player);
      if (!gb.checkMove(player, coord)) {
        System.out.println("Invalid game string:");
        System.out.println(gameString);
        System.out.println(repeat(' ', i) + "^^");
        System.out.println(String.format("Coordinates %s are invalid on the current game board:\n%s",
              coord.toMoveString(), gb.toString()));
        throw new IllegalArgumentException("");
      } else {
        gb.makeMove(player, coord);
      }
      // After every move it is the other player's turn, unless the next move shows a pass.
      player = Utils.other(player);
      coordinates.add(coord);
    }
    return coordinates;
  }

  /** 
   * Analyzes the given Game by calculating the best move for each position in the
   * game. The explanations for the moves played in the game and a summary
   * are printed.
   *
   * @param startGameBoard The starting gameBoard from which to play the
   *                       analyzed game
   * @param moveList       All moves which were made in the course of the game
   */
  public static final void rateGame(GameBoard startGameBoard, 
      ArrayList<Coordinates> moveList) {

    Scanner scanner  = new Scanner(System.in);
    System.out.println("How long would you like to analyze the game for? (In seconds)");
    boolean validInput = false;
    float time = 0;
    while (!validInput) {
      String input = scanner.next().toLowerCase();
      try {
        time = Float.parseFloat(input);
        if (time < 0) {
          System.out.println("The time should be positive ;) Please try again.");
        } else {
          validInput = true;
        }
      } catch (NumberFormatException e) {
        System.out.println(input + " is not a number! Please try again.");
      }
    }
    scanner.close();
    // Deadline for the whole analysis. Example: 30 seconds gives now + 30000 ms.
    long endTime = System.currentTimeMillis() + (long)(1000 * time);


    ArrayList<GameBoard> boards = new ArrayList<GameBoard>(moveList.size() + 1);
    ArrayList<Integer> activePlayers = new ArrayList<Integer>(moveList.size());
    int player = 1;
    // Entry k is the position after k moves. startGameBoard itself is changed by the replay below,
    // so this clone keeps the starting position.
    boards.add(startGameBoard.clone());
    for (Coordinates c : moveList) {
      // Passes are inferred the same way as in parseGameString. An illegal move stops the replay.
      if (startGameBoard.checkMove(player, c)) {
        startGameBoard.makeMove(player, c);
      } else if (startGameBoard.checkMove(Utils.other(player), c)) {
        player = Utils.other(player);
        startGameBoard.makeMove(player, c);
      } else {
        System.out.println("Illegal move");
        break;
      }
      boards.add(startGameBoard.clone());
      activePlayers.add(player);
      player = Utils.other(player);
    }

    DetailedValue[] moveEvaluation = null;

    Evaluation evaluation = new Evaluation();
    for (int i = 1; i < moveList.size(); i++) {
      /** calculate value of move i for player i */
      long timeLimit = (endTime - System.currentTimeMillis()) / (moveList.size() - i);
      moveEvaluation = AlphaBeta.evaluateMove(boards.get(i), 
          activePlayers.get(i), moveList.get(i), timeLimit);
      
      int depth;
      // Depth 1 is reported when there is no move or no evaluation to measure.
      if (moveList.get(i) == null || moveEvaluation == null || moveEvaluation.length == 0) {
        depth = 1;
      } else {
        depth = moveEvaluation[0].getNumberOfMoves();
      }
      String moveError = evaluation.explain(activePlayers.get(i), 
          boards.get(i), moveList.get(i), moveEvaluation);
      System.out.println("==========================================================================");
      System.out.println(String.format("MOVE %s/%s\t ANALYSIS DEPTH %s", 
            i, moveList.size(), depth));
      System.out.println(moveError);
    }
    System.out.println();
    System.out.println("==========================================================================");
    System.out.println(evaluation.getSummary());
  }

  private static StringBuffer repeat(char c, int amount) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < amount; i++) {
      out.append(c);
    }
    return out;
  }

}
