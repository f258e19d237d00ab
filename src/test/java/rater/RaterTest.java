package rater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import reversi.BitBoard;

class RaterTest {

  @Test
  void finishedFullBoardIsRatedAtItsDiscCounts() {
    // red on the first 19 fields, green on the other 45
    BitBoard gb = new BitBoard((1L << 19) - 1, ~((1L << 19) - 1));
    Rater rater = new Rater();
    rater.rateBoard(gb, 1, 100);
    assertEquals("Expected Outcome: RED:19 vs GREEN:45 (Calculated to the end)", rater.rateBoard);
    rater.rateBoard(gb, 2, 100);
    assertEquals("Expected Outcome: RED:19 vs GREEN:45 (Calculated to the end)", rater.rateBoard);
  }

  /** One line for each read, as typed at a terminal: every question opens its own Scanner. */
  static InputStream typed(String... lines) {
    List<InputStream> in = new ArrayList<InputStream>();
    for (String line : lines)
      in.add(new ByteArrayInputStream((line + "\n").getBytes()));
    return new SequenceInputStream(Collections.enumeration(in));
  }

  @Test
  void analysisExplainsTheMoveThatGivesAwayACorner() {
    InputStream keyboard = System.in;
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // RED's b2, move 10, lets GREEN take a1
    System.setIn(typed("e6f5c4d3d2c3f3b4a4e7b2a1", "6"));
    System.setOut(new PrintStream(out, true));
    try {
      Rater.main(new String[0]);
    } finally {
      System.setIn(keyboard);
      System.setOut(console);
    }
    String text = out.toString();
    String move10 = text.substring(text.indexOf("MOVE 10/12"), text.indexOf("MOVE 11/12"));
    assertTrue(move10.matches("(?s).*RED moves b2\\. (Inaccuracy|Blunder), .*"), move10);
    assertTrue(move10.contains("RED loses the top left corner."), move10);
    assertTrue(text.contains("Less is more:"), text);
  }
}
