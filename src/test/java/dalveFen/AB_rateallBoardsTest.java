package dalveFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Its whole game in the arena is in reversi.ArenaTest.
 */
class AB_rateallBoardsTest {

	@Test
	void loadsOneTablePerMoveNumberFromEachFile() {
		AB_rateallBoards player = new AB_rateallBoards();
		for (List<double[][]> tables : List.of(player.stoneRatingsGreenWins, player.stoneRatingsRedWins,
				player.mobilityRatings)) {
			assertEquals(61, tables.size());
			for (double[][] t : tables)
				assertEquals(8, t.length);
		}
		// a corner held in mid-game is worth more than the X-square beside it
		assertTrue(player.stoneRatingsRedWins.get(20)[0][0] > player.stoneRatingsRedWins.get(20)[1][1]);
	}
}
