/*
 * Tests AB_rateallBoards. The first test checks the rating tables loaded by the constructor. The
 * second reaches the private findRating and rating through reflection and checks that a two-ply
 * rating is the first move's leaf rating plus the lowest rating of the replies, and that rating
 * ignores whose turn it was.
 */
package dalveFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

import reversi.BoardFactory;
import reversi.Coordinates;
import reversi.GameBoard;

/**
 * Its whole game in the arena is in reversi.ArenaTest.
 */
class AB_rateallBoardsTest {

	@Test
	void loadsOneTablePerMoveNumberFromEachFile() {
		AB_rateallBoards player = new AB_rateallBoards();
		for (List<double[][]> tables : List.of(player.stoneRatingsGreenWins, player.stoneRatingsRedWins,
				player.mobilityRatings)) {
			// 61 tables per list, one for each move number from 0 to 60.
			assertEquals(61, tables.size());
			for (double[][] t : tables)
				assertEquals(8, t.length);
		}
		// a corner held in mid-game is worth more than the X-square beside it
		assertTrue(player.stoneRatingsRedWins.get(20)[0][0] > player.stoneRatingsRedWins.get(20)[1][1]);
	}

	@Test
	void leafRatingAddsThePathAndCountsOnlyTheOpponentsMoves() throws Exception {
		AB_rateallBoards player = new AB_rateallBoards();
		player.initialize(1, 60000);
		// Set after initialize, before the private methods below are called.
		player.BOARDSIZE = 8;
		Method findRating = AB_rateallBoards.class.getDeclaredMethod("findRating", GameBoard.class, Coordinates.class,
				int.class, int.class, double.class, long.class, double.class);
		Method rating = AB_rateallBoards.class.getDeclaredMethod("rating", GameBoard.class, GameBoard.class, int.class,
				double.class);
		findRating.setAccessible(true);
		rating.setAccessible(true);
		long now = System.currentTimeMillis();
		GameBoard start = BoardFactory.create();
		Coordinates red = new Coordinates(6, 4);
		GameBoard afterRed = start.clone();
		afterRed.makeMove(1, red);
		// Depth 0 gives the leaf rating; every call passes the same -12345.0, time and 0.0, so
		// only the board, move, depth and player differ.
		double redLeaf = (double) findRating.invoke(player, start.clone(), red, 0, 1, -12345.0, now, 0.0);
		// Starts at the largest double so the first green reply sets the minimum.
		double worstReply = Double.MAX_VALUE;
		for (int r = 1; r <= 8; r++)
			for (int c = 1; c <= 8; c++)
				if (afterRed.checkMove(2, new Coordinates(r, c)))
					worstReply = Math.min(worstReply, (double) findRating.invoke(player, afterRed.clone(),
							new Coordinates(r, c), 0, 2, -12345.0, now, 0.0));
		// two plies: red's leaf rating plus the lowest rating of green's replies
		assertEquals(redLeaf + worstReply, (double) findRating.invoke(player, start.clone(), red, 1, 1, -12345.0, now, 0.0), 1e-9);
		// the same board rates the same whoever moved last
		assertEquals((double) rating.invoke(player, afterRed, start, 1, 0.0), (double) rating.invoke(player, afterRed, start, 2, 0.0), 1e-9);
	}
}
