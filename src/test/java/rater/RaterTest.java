/*
 * Tests the rater package. One test checks the text for a finished full board from either side.
 * One checks that AlphaBeta.simpleAlphaBetaInit covers exactly the legal moves and leaves a
 * passed-in shallower result unchanged. One checks the endgame explanation for a thrown-away win.
 * One runs Rater.main with typed input and reads its printed analysis.
 */
package rater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import reversi.BitBoard;
import reversi.Coordinates;

class RaterTest {

  @Test
  void finishedFullBoardIsRatedAtItsDiscCounts() {
    // red on the first 19 fields, green on the other 45
    BitBoard gb = new BitBoard((1L << 19) - 1, ~((1L << 19) - 1));
    Rater rater = new Rater();
    rater.rateBoard(gb, 1, 100);
    // The same text for either side to move, since a full board is already decided.
    assertEquals("Expected Outcome: RED:19 vs GREEN:45 (Calculated to the end)", rater.rateBoard);
    rater.rateBoard(gb, 2, 100);
    assertEquals("Expected Outcome: RED:19 vs GREEN:45 (Calculated to the end)", rater.rateBoard);
  }

  @Test
  void deeperSearchRatesEveryMoveOnceAndLeavesTheShallowerResult() throws Exception {
    // green's a1 leaves red without a move
    BitBoard gb = new BitBoard(0x24183f101e04L, 0x4e040L);
    Set<Coordinates> legal = new HashSet<Coordinates>();
    for (int r = 1; r <= 8; r++)
      for (int c = 1; c <= 8; c++)
        if (gb.checkMove(2, new Coordinates(r, c)))
          legal.add(new Coordinates(r, c));
    Set<Coordinates> rated = new HashSet<Coordinates>();
    // The first coordinate of each value is the move it rates; comparing as sets checks that no
    // legal move is missing and none is extra.
    for (SimpleValue v : AlphaBeta.simpleAlphaBetaInit(gb, 2, 2, null, Long.MAX_VALUE))
      rated.add(v.getCoordinates(0));
    assertEquals(legal, rated);

    SimpleValue[] depth1 = AlphaBeta.simpleAlphaBetaInit(gb, 2, 1, null, Long.MAX_VALUE);
    // A text snapshot, so that any change to the array's contents made by the deeper call shows
    // up.
    String before = Arrays.toString(depth1);
    AlphaBeta.simpleAlphaBetaInit(gb, 2, 2, depth1, Long.MAX_VALUE);
    assertEquals(before, Arrays.toString(depth1));
  }

  @Test
  void endgameExplainsAWinThatWasThrownAway() {
    // full boards: red holds 40 fields after the best move, 19 after the one played
    GameBoardPrinter played = new GameBoardPrinter(new BitBoard((1L << 19) - 1, ~((1L << 19) - 1)), null, 1, 2);
    // Red 40 against green 24 is a difference of 16; the played board, 19 against 45, gives -26.
    GameBoardPrinter best = new GameBoardPrinter(new BitBoard((1L << 40) - 1, ~((1L << 40) - 1)), null, 1, 2);
    EndgameHeuristics endgame = new EndgameHeuristics();
    endgame.initialize(new GameBoardPrinter[] { played }, new GameBoardPrinter[] { best }, 1);
    assertEquals("Endgame:\n\tRED could have won with the stone difference 16 instead of -26.\n", endgame.getExplanation());
  }

  /** One line for each read, as typed at a terminal: every question opens its own Scanner. */
  static InputStream typed(String... lines) {
    // Each line is its own stream, and a read from a SequenceInputStream never crosses into the
    // next one, so a Scanner that reads ahead sees only its own line.
    List<InputStream> in = new ArrayList<InputStream>();
    for (String line : lines)
      in.add(new ByteArrayInputStream((line + "\n").getBytes()));
    return new SequenceInputStream(Collections.enumeration(in));
  }

  @Test
  void analysisExplainsTheMoveThatGivesAwayACorner() {
    // The real streams are kept here and restored in finally, even if main throws.
    InputStream keyboard = System.in;
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // RED's b2, move 10, lets GREEN take a1
    System.setIn(typed("e6f5c", "e6f5c4d3d2c3f3b4a4e7b2a1", "6"));
    System.setOut(new PrintStream(out, true));
    try {
      Rater.main(new String[0]);
    } finally {
      System.setIn(keyboard);
      System.setOut(console);
    }
    String text = out.toString();
    assertTrue(text.contains("Please try again."), text);
    // The text between two move headers is that move's analysis.
    String move10 = text.substring(text.indexOf("MOVE 10/12"), text.indexOf("MOVE 11/12"));
    // (?s) lets the dot match line breaks in the multi-line text.
    assertTrue(move10.matches("(?s).*RED moves b2\\. (Inaccuracy|Blunder), .*"), move10);
    assertTrue(move10.contains("RED loses the top left corner."), move10);
    assertTrue(text.contains("Less is more:"), text);
  }
}
