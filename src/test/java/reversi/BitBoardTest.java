/*
 * Tests the board rules through the GameBoard interface, on boards from BoardFactory and on
 * BitBoards built directly. The cases are the legal moves from the start positions, flips in
 * several directions, the pass, refusal of illegal moves, and copies made with clone. Two helpers
 * convert between move strings and Coordinates.
 */
package reversi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The board rules, through GameBoard as the players and the arena use them.
 */
class BitBoardTest {

	/**
	 * The letter gives the column and the digit gives the row, so "d3" becomes row 3, column 4;
	 * only one-digit rows can be read.
	 */
	static Coordinates at(String move) {
		return new Coordinates(move.charAt(1) - '0', move.charAt(0) - 'a' + 1);
	}

	/**
	 * The list follows the row-major scan, and the expected lists in the tests depend on this
	 * order.
	 */
	static List<String> legalMoves(GameBoard gb, int player) {
		List<String> moves = new ArrayList<String>();
		for (int row = 1; row <= 8; row++)
			for (int col = 1; col <= 8; col++)
				if (gb.checkMove(player, new Coordinates(row, col)))
					moves.add(new Coordinates(row, col).toMoveString());
		return moves;
	}

	@Test
	void legalMovesFromBothStartPositions() {
		GameBoard gb = BoardFactory.create();
		assertEquals(List.of("c6", "d6", "e6", "f6"), legalMoves(gb, 1));
		assertEquals(List.of("c3", "d3", "e3", "f3"), legalMoves(gb, 2));
		// This order follows the scan as well: d3 is on row 3, so it comes before c4 on row 4.
		assertEquals(List.of("d3", "c4", "f5", "e6"), legalMoves(new BitBoard(true), 1));
		assertEquals(4, gb.mobility(1));
	}

	@Test
	void movesFlipInEveryEnclosingDirection() throws OutOfBoundsException {
		GameBoard gb = new BitBoard(true);
		int player = 1;
		// The sides alternate starting with player 1, and each move must be legal or makeMove
		// throws.
		for (String move : new String[] { "d3", "c3", "c4", "e3" }) {
			gb.makeMove(player, at(move));
			player = Utils.other(player);
		}
		// e3 encloses d3 towards the west and e4 towards the south
		assertEquals(2, gb.getOccupation(at("d3")));
		assertEquals(2, gb.getOccupation(at("e4")));
		assertEquals(1, gb.getOccupation(at("d4")));
		// After four moves there are 8 stones, so 3 red, 5 green and 56 empty add up to the 64
		// fields.
		assertEquals(3, gb.countStones(1));
		assertEquals(5, gb.countStones(2));
		assertEquals(56, gb.countStones(0));
	}

	@Test
	void passIsLegalOnlyWithoutMove() {
		assertFalse(BoardFactory.create().checkMove(1, null));
		// red a1 and green h8 only: neither can move
		GameBoard gb = new BitBoard(1L, 1L << 63);
		// null is the pass, and it is legal only for a player with no move.
		assertTrue(gb.checkMove(1, null));
		assertFalse(gb.isMoveAvailable(2));
		gb.makeMove(1, null);
		// A pass leaves every stone where it was.
		assertEquals(1, gb.countStones(1));
	}

	@Test
	void illegalMoveIsRefused() throws OutOfBoundsException {
		GameBoard gb = BoardFactory.create();
		// d3 is a start move for green only, and d5 already holds a green stone.
		assertThrows(IllegalArgumentException.class, () -> gb.makeMove(1, at("d3")));
		assertThrows(IllegalArgumentException.class, () -> gb.makeMove(1, at("d5")));
		// Both refused moves leave the board unchanged.
		assertEquals(0, gb.getOccupation(at("d3")));
		assertEquals(2, gb.countStones(1));
		// Row 9 lies outside the range 1 to 8.
		assertThrows(OutOfBoundsException.class, () -> gb.getOccupation(new Coordinates(9, 1)));
	}

	@Test
	void cloneIsIndependent() throws OutOfBoundsException {
		GameBoard gb = BoardFactory.create();
		GameBoard copy = gb.clone();
		// d6 flips d5 on the copy only, so the copy has 4 red stones and the original keeps its
		// start moves.
		copy.makeMove(1, at("d6"));
		assertEquals(0, gb.getOccupation(at("d6")));
		assertEquals(2, gb.getOccupation(at("d5")));
		assertEquals(4, copy.countStones(1));
		assertEquals(List.of("c6", "d6", "e6", "f6"), legalMoves(gb, 1));
	}
}
