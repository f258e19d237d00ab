/*
 * Tests the arena, which runs games between ReversiPlayer implementations. A whole game is run
 * through main with the console captured, then the printed move string is replayed on a fresh
 * board to check the printed result. Faulty players are run against a first-legal-move player,
 * with a recording DataBase checking how the arena reports their loss. Search players are tested
 * on fixed end positions, and human clicks are sent to a game running on its own thread.
 */
package reversi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import rater.Rater;
import rater.Rating;

/**
 * Games run by the arena, in the window (under Xvfb in CI); the analysis is declined with "n".
 */
class ArenaTest {

	/** Plays its first legal move. */
	static class FirstMove implements ReversiPlayer {
		/**
		 * Set by initialize, so nextMove is only meaningful after the arena has called initialize.
		 */
		int color;

		public void initialize(int color, long timeout) {
			this.color = color;
		}

		/**
		 * Scans row by row, then column by column, so it returns the legal field with the lowest
		 * row and then the lowest column; it returns null, the pass, when no field is legal.
		 */
		public Coordinates nextMove(GameBoard gb) {
			for (int row = 1; row <= 8; row++)
				for (int col = 1; col <= 8; col++)
					if (gb.checkMove(color, new Coordinates(row, col)))
						return new Coordinates(row, col);
			return null;
		}
	}

	/** Records what the arena hands to the tournament database. */
	static class Recorder implements DataBase {
		/**
		 * These stay 0 until the arena calls in; an exceptionId of 0 means no irregular finish was
		 * recorded.
		 */
		int moves, exceptionId, playerNr;
		boolean finalized;

		public void updateGame(int gameID, Coordinates move, Rating rating) {
			moves++;
		}

		/**
		 * Only the last irregular finish is kept.
		 */
		public void updateGame(int gameID, IrregularFinishException e, int playerNr) {
			exceptionId = e.exception_id;
			this.playerNr = playerNr;
		}

		public void finalizeGame(int gameID, GameBoard gb) {
			finalized = true;
		}
	}

	@BeforeEach
	void declineAnalysis() {
		// A new stream is set for each test, since an earlier test may have read the previous one
		// to its end.
		System.setIn(new ByteArrayInputStream("n\n".getBytes()));
	}

	@Test
	void mainPlaysAWholeGameAndGivesTheResult() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes everything main printed be in the buffer when it returns.
		System.setOut(new PrintStream(out, true));
		try {
			Arena.main(new String[] { "rater.Player", "firetruck.BugattiCinque", "100" });
		} finally {
			// Restored in finally, so a failing main does not leave later output going into the
			// buffer.
			System.setOut(console);
		}
		String text = out.toString();
		// (?s) lets .* cross line breaks, so the whole output is reduced to the word characters
		// after "the game: "; for example "...the game: d6e3\n..." gives "d6e3".
		String gameString = text.replaceAll("(?s).*the game: (\\w*).*", "$1");
		GameBoard end = BoardFactory.create();
		// The move string does not mark passes, so a move that is illegal for the side to move is
		// taken as played by the other side after a pass.
		int player = 1;
		for (Coordinates move : Rater.parseGameString(gameString)) {
			if (!end.checkMove(player, move))
				player = Utils.other(player);
			// makeMove throws on an illegal move, so a move string that cannot be replayed fails
			// the test.
			end.makeMove(player, move);
			player = Utils.other(player);
		}
		// The replayed game must have reached its end, where neither side has a move.
		assertFalse(end.isMoveAvailable(1) || end.isMoveAvailable(2), text);
		int red = end.countStones(1), green = end.countStones(2);
		// For 40 red against 24 green, this expects player 1's name followed by " wins 40:24".
		String result = red == green ? "Draw" : Utils.toString(red > green ? 1 : 2) + " wins";
		assertTrue(text.contains(result + " " + red + ":" + green), text);
	}

	static class IllegalMove extends FirstMove {
		public Coordinates nextMove(GameBoard gb) {
			return new Coordinates(1, 1);
		}
	}

	static class Throws extends FirstMove {
		public Coordinates nextMove(GameBoard gb) {
			throw new IllegalStateException("broken");
		}
	}

	static class Sleeps extends FirstMove {
		public Coordinates nextMove(GameBoard gb) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return super.nextMove(gb);
		}
	}

	/**
	 * The faulty player is always the second one; the expected ids are 1 for an illegal move, 2
	 * for an exception and 3 for a sleep of 1000 ms against the 200 ms limit.
	 */
	@ParameterizedTest
	@CsvSource({ "IllegalMove, 1", "Throws, 2", "Sleeps, 3" })
	void faultyPlayerLoses(String faulty, int exceptionId) throws Exception {
		Recorder db = new Recorder();
		// "reversi.ArenaTest$" plus the class name is the binary name of a nested class, the form
		// createPlayer loads.
		Arena arena = new Arena(new FirstMove(), Arena.createPlayer("reversi.ArenaTest$" + faulty), 200, BoardFactory.create(), db, 1);
		arena.play();
		assertEquals(exceptionId, db.exceptionId);
		assertEquals(2, db.playerNr);
		// Only the first player's opening move is recorded before the faulty player fails on its
		// first turn.
		assertEquals(1, db.moves);
		assertTrue(db.finalized);
	}

	@ParameterizedTest
	@CsvSource({ "belvivex.ElPulpo, 1000", "dalveFen.AB_rateallBoards, 100" })
	void playerPlaysAWholeGameWithinItsLimit(String name, long limit) throws Exception {
		Recorder db = new Recorder();
		Arena arena = new Arena(Arena.createPlayer(name), new FirstMove(), limit, BoardFactory.create(), db, 1);
		arena.play();
		// An exceptionId of 0 shows that the player finished the whole game within the given time
		// limit.
		assertEquals(0, db.exceptionId);
		assertFalse(arena.board.isMoveAvailable(1) || arena.board.isMoveAvailable(2));
	}

	@ParameterizedTest
	@CsvSource({
			// green's h5 wins by 24, g1 and a3 by 10
			"belvivex.ElPulpo, 043fbf5858245ba1, f0c04024a6daa406, h5",
			// green's a2 ends 26 stones ahead, no other move more than 16
			"firetruck.BugattiCinque, 00efc7cb5d6076ff, b4103834229f0800, a2" })
	void playerSearchingToTheEndTakesTheBestResult(String name, String red, String green, String best) throws Exception {
		ReversiPlayer player = Arena.createPlayer(name);
		// Plays green with a 10000 ms limit, which leaves room for a search to the end.
		player.initialize(2, 10000);
		// The masks are parsed as unsigned, since a mask with its top bit set does not fit a
		// signed long.
		GameBoard board = new BitBoard(Long.parseUnsignedLong(red, 16), Long.parseUnsignedLong(green, 16));
		assertEquals(best, player.nextMove(board).toMoveString());
	}

	@Test
	void humanClickOnIllegalFieldIsRefused() throws Exception {
		// every field red but green b1 and the empty c1: red's c1 ends the game
		GameBoard board = new BitBoard(~0b110L, 0b10L);
		// With null as the first player, player 1 is the human, whose moves come from clicks in
		// the window.
		Arena arena = new Arena(null, new FirstMove(), 100, board, null, 0);
		Thread game = new Thread(arena::play);
		game.start();
		// Waits until the window exists and the game thread is blocked waiting for a click; the
		// loop also stops if the thread has died, so it cannot hang.
		while (game.isAlive() && (arena.view == null || game.getState() != Thread.State.WAITING))
			Thread.sleep(20);
		// a1 is already red, so this click must be refused.
		arena.humanMove(new Coordinates(1, 1));
		Thread.sleep(200);
		assertTrue(arena.moves.isEmpty());
		// After 200 ms nothing is recorded, and the thread is still waiting for a legal click.
		assertEquals(Thread.State.WAITING, game.getState());
		arena.humanMove(new Coordinates(1, 3));
		// The join is bounded, so a game that does not end cannot hang the test.
		game.join(10000);
		assertEquals(List.of(new Coordinates(1, 3)), arena.moves);
		// c1 flips b1, which fills the board with 64 red stones.
		assertEquals(64, board.countStones(1));
	}
}
