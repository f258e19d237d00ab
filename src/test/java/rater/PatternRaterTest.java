/*
 * Checks PatternRater.ratePattern on BitBoards. Swapping colours or the side asked must flip the
 * sign, a held corner must count strongly for its owner, and an edge that reads the same from both
 * ends must not count twice. The helpers build a bit mask for a field and replay a game from move
 * strings.
 */
package rater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import reversi.BitBoard;
import reversi.Coordinates;

class PatternRaterTest {

  private static long bit(int row, int col) {
    // Row 1, column 1 is bit 0 and row 8, column 8 is bit 63; row 2, column 3 gives bit 10.
    return 1L << ((row - 1) * 8 + (col - 1));
  }

  /** Plays alternating legal moves such as "d3" (column letter, row digit), red first. */
  private static BitBoard play(String moves) {
    BitBoard gb = new BitBoard(true);
    int player = 1;
    for (String m : moves.split(" ")) {
      // "d3" becomes row 3, column 4.
      Coordinates c = new Coordinates(m.charAt(1) - '0', m.charAt(0) - 'a' + 1);
      assertTrue(gb.checkMove(player, c), "illegal move " + m);
      gb.makeMove(player, c);
      // 3 - player swaps 1 and 2; there is no pass here, so every move string must be legal for
      // the side in turn.
      player = 3 - player;
    }
    return gb;
  }

  @Test
  void positionAndColourSwapRateAsOpposites() throws Exception {
    BitBoard gb = play("d3 e3 f3 c3 c5 g3 f5 b6 c4 f6 e2 b4 e6 f4 b5 c6 d6 e7 a4 a3");
    long red = 0, green = 0;
    for (int r = 1; r <= 8; r++)
      for (int c = 1; c <= 8; c++) {
        if (gb.getOccupation(r, c) == 1) red |= bit(r, c);
        if (gb.getOccupation(r, c) == 2) green |= bit(r, c);
      }
    // Red's fields go to green and green's to red.
    BitBoard swapped = new BitBoard(green, red);

    int red1 = PatternRater.ratePattern(gb, 1);
    // A zero rating would mean the pattern tables were not loaded.
    assertNotEquals(0, red1, "pattern tables not loaded");
    assertEquals(-red1, PatternRater.ratePattern(gb, 2));
    assertEquals(red1, PatternRater.ratePattern(swapped, 2));
    assertEquals(-red1, PatternRater.ratePattern(swapped, 1));
  }

  @Test
  void prefersTheSideHoldingACorner() throws Exception {
    // The four centre stones, which every board below starts from.
    long red = bit(4, 4) | bit(5, 5), green = bit(4, 5) | bit(5, 4);
    BitBoard redCorner = new BitBoard(red | bit(1, 1), green);
    BitBoard greenCorner = new BitBoard(red, green | bit(1, 1));

    assertTrue(PatternRater.ratePattern(redCorner, 1) >= 300);
    assertTrue(PatternRater.ratePattern(redCorner, 2) <= -300);
    assertTrue(PatternRater.ratePattern(greenCorner, 1) <= -300);
    // An X-square next to an empty corner is a liability for its owner.
    assertTrue(PatternRater.ratePattern(new BitBoard(red | bit(2, 2), green), 1) < 0);
  }

  @Test
  void edgeThatReadsTheSameBothWaysCountsOnce() throws Exception {
    long red = bit(4, 4) | bit(5, 5), green = bit(4, 5) | bit(5, 4);
    int none = PatternRater.ratePattern(new BitBoard(red, green), 1);
    int b1 = PatternRater.ratePattern(new BitBoard(red | bit(1, 2), green), 1);
    int b1g1 = PatternRater.ratePattern(new BitBoard(red | bit(1, 2) | bit(1, 7), green), 1);
    // b1 alone makes the top edge lopsided, and adding its mirror g1 makes it symmetric; both
    // additions must change the rating by the same amount.
    assertEquals(b1 - none, b1g1 - b1);
  }
}
