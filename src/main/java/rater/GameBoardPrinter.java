package rater;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.OutOfBoundsException;
import reversi.Utils;

/**
 * A game board with a last move and both players.
 * Can be used for a certain position in a game.
 * Can print the gameboard at that position
 */
public class GameBoardPrinter {
  /**
   * The board is stored as given, not copied. Evaluation passes clones.
   */
  GameBoard gb;
  Coordinates move;
  int lastPlayer;
  int nextPlayer;

  public GameBoardPrinter(GameBoard gb, Coordinates move, 
      int lastPlayer, int nextPlayer) {
    this.gb = gb;
    this.move = move;
    this.lastPlayer = lastPlayer;
    this.nextPlayer = nextPlayer;
  }
  @Override
  public String toString() {
    StringBuffer out = new StringBuffer();
    // The "plays" header appears only when a move is set, so a position with no move prints one
    // line fewer.
    if (move != null) {
      out.append(Utils.toString(lastPlayer) + " plays " + move.toMoveString() + "\n");
    }
    out.append(" |a|b|c|d|e|f|g|h|\n");
    // Rows and columns run from 1 to getSize(). The column header always lists eight letters.
    for (int i = 1; i <= gb.getSize(); i++) {
      out.append(i);
      for (int j = 1; j <= gb.getSize(); j++) {
        Coordinates where = new Coordinates(i, j);
        try {
          // if it is an empty field and a possible move, print a dot, else print
          // spaces
          if (gb.getOccupation(where) == 1) {
            // Uppercase marks the stone just played, lowercase any older stone.
            if (where.equals(move)) {
              out.append("|R");
            } else {
              out.append("|r");
            }
          } else if (gb.getOccupation(where) == 2) {
            if (where.equals(move)) {
              out.append("|G");
            } else {
              out.append("|g");
            }
          } else if (nextPlayer == 0 || !gb.checkMove(nextPlayer, where)) {
            out.append("| ");
          } else {
            out.append("|.");
          }
        } catch (OutOfBoundsException e) {
          System.err.println("Internal error:");
          e.printStackTrace();
        }
      }
      out.append("|\n");
    }
    out.append("\n");
    return out.toString();
  }
}
