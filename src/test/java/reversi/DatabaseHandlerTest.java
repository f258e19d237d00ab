/*
 * Tests DatabaseHandler against a real database. Each test inserts a fresh games row, plays a
 * short game through the handler under that row's generated id, and reads the stored columns back
 * with plain JDBC. Because every test uses its own row, the tests do not depend on what the others
 * wrote.
 */
package reversi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rater.Rating;

/**
 * Against the local test database that .ci/run prepares with database/schema.sql.
 */
class DatabaseHandlerTest {
	/**
	 * The db.url system property can replace this default URL.
	 */
	static final String URL = System.getProperty("db.url", "jdbc:mariadb://localhost:3306/reversi_test");

	Connection connection;
	int id;

	@BeforeEach
	void addGame() throws SQLException {
		// Opens one connection per test; it is closed after each test.
		connection = DriverManager.getConnection(URL, "root", "");
		Statement st = connection.createStatement();
		st.executeUpdate("INSERT INTO games (player1_id, player2_id) VALUES (1, 2)", Statement.RETURN_GENERATED_KEYS);
		ResultSet keys = st.getGeneratedKeys();
		keys.next();
		// The generated id selects this test's row in every later query.
		id = keys.getInt(1);
	}

	@AfterEach
	void close() throws SQLException {
		connection.close();
	}

	/**
	 * Returns the cursor already on the single row; its columns are read by position, starting at
	 * 1.
	 */
	ResultSet row(String columns) throws SQLException {
		ResultSet r = connection.createStatement().executeQuery("SELECT " + columns + " FROM games WHERE id = " + id);
		r.next();
		return r;
	}

	/**
	 * The move is applied to the board before it is reported, so the board matches what the
	 * handler stored.
	 */
	void play(DataBase db, GameBoard gb, int player, String move, Rating rating) throws Exception {
		Coordinates c = new Coordinates(move.charAt(1) - '0', move.charAt(0) - 'a' + 1);
		gb.makeMove(player, c);
		db.updateGame(id, c, rating);
	}

	@Test
	void recordsMovesRatingsAndTheRegularFinish() throws Exception {
		DataBase db = new DatabaseHandler(id, URL, "root", "");
		GameBoard gb = BoardFactory.create();
		play(db, gb, 1, "d6", new Rating(48, 16));
		play(db, gb, 2, "e3", new Rating(16, 48));
		ResultSet r = row("moves, ratings");
		assertEquals("d6e3", r.getString(1));
		// Rating(48, 16) is stored as 32 and Rating(16, 48) as -32, each followed by a comma.
		assertEquals("32,-32,", r.getString(2));

		// After d6, e3 and f4, red has 6 stones and green 1, so finalizeGame must record player 1
		// as the winner.
		play(db, gb, 1, "f4", new Rating(40, 24));
		db.finalizeGame(id, gb);
		r = row("winner, nr_discs_player1, nr_discs_player2, exception_id, date");
		assertEquals(1, r.getInt(1));
		assertEquals(6, r.getInt(2));
		assertEquals(1, r.getInt(3));
		assertEquals(0, r.getInt(4));
		assertNotNull(r.getTimestamp(5));
		// Finalizing puts the game into next_queue exactly once.
		ResultSet q = connection.createStatement().executeQuery("SELECT COUNT(*) FROM next_queue WHERE game_id = " + id);
		q.next();
		assertEquals(1, q.getInt(1));

		// Once the game has been finalized, the handler refuses any further move.
		assertThrows(SQLException.class, () -> db.updateGame(id, new Coordinates(3, 4), new Rating(40, 24)));
	}

	@Test
	void irregularFinishGivesTheOtherPlayerTheWin() throws Exception {
		DataBase db = new DatabaseHandler(id, URL, "root", "");
		GameBoard gb = BoardFactory.create();
		play(db, gb, 1, "d6", new Rating(48, 16));
		// After green times out, red wins, and the stored counts are 64:0 rather than the 4:1 on
		// the board.
		db.updateGame(id, new IrregularFinishException("no move", IrregularFinishException.TIMEOUT), 2);
		db.finalizeGame(id, gb);
		ResultSet r = row("winner, nr_discs_player1, nr_discs_player2, exception_id, exception_PlayerNr");
		assertEquals(1, r.getInt(1));
		assertEquals(64, r.getInt(2));
		assertEquals(0, r.getInt(3));
		assertEquals(IrregularFinishException.TIMEOUT, r.getInt(4));
		assertEquals(2, r.getInt(5));
	}
}
