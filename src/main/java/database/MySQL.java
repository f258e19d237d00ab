package database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import reversi.GameContainer;

/**
 * Access to the tournament database, MySQL or MariaDB, through JDBC. The tables are those of
 * database/schema.sql.
 */
public class MySQL {

	private final String url;
	private final String username;
	private final String password;
	private Connection connection;

	public MySQL(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	public void connect() throws SQLException {
		connection = DriverManager.getConnection(url, username, password);
	}

	/**
	 * @return the stored game; moves and ratings that are NULL come back as ""
	 */
	public GameContainer getGame(int id) throws SQLException {
		try (PreparedStatement st = prepare("SELECT * FROM games WHERE id = ?", id);
				ResultSet r = st.executeQuery()) {
			if (!r.next())
				throw new SQLException("No game with id " + id);
			// The constructor takes player 2's disc count before player 1's.
			return new GameContainer(r.getInt("id"), r.getInt("player1_id"), r.getInt("player2_id"),
					r.getInt("start_pos_id"), r.getBoolean("othello_start_pos"), r.getInt("human_player"),
					r.getLong("timeout"), r.getTimestamp("date"), r.getInt("winner"), text(r, "moves"),
					text(r, "ratings"), r.getInt("nr_discs_player2"), r.getInt("nr_discs_player1"),
					r.getInt("exception_id"), r.getInt("exception_PlayerNr"), r.getInt("player1_elo_old"),
					r.getInt("player2_elo_old"), r.getInt("player1_elo_new"), r.getInt("player2_elo_new"));
		}
	}

	/**
	 * @return true while the game exists and has not been finalized (its date is NULL)
	 */
	public boolean gameIsAlive(int id) throws SQLException {
		try (PreparedStatement st = prepare("SELECT date IS NULL FROM games WHERE id = ?", id);
				ResultSet r = st.executeQuery()) {
			return r.next() && r.getBoolean(1);
		}
	}

	public void updateGame(int id, String moves, String ratings) throws SQLException {
		execute("UPDATE games SET moves = ?, ratings = ? WHERE id = ?", moves, ratings, id);
	}

	public void updateGame(int id, int playerNr, int exceptionId) throws SQLException {
		execute("UPDATE games SET exception_PlayerNr = ?, exception_id = ? WHERE id = ?", playerNr, exceptionId, id);
	}

	public void updateGameWithGameStats(GameContainer game) throws SQLException {
		execute("UPDATE games SET date = ?, winner = ?, nr_discs_player1 = ?, nr_discs_player2 = ?, exception_id = ?, "
				+ "exception_PlayerNr = ?, exception_Description = ? WHERE id = ?", game.date, game.winner,
				game.nr_discs_player1, game.nr_discs_player2, game.exception_id, game.exception_PlayerNr,
				game.exception_Description, game.id);
	}

	/**
	 * Puts the game into the queue for the tournament's next step.
	 */
	public void addGameToNextQueue(int id) throws SQLException {
		execute("INSERT INTO next_queue (game_id) VALUES (?)", id);
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement st = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			st.setObject(i + 1, values[i]);
		return st;
	}

	private void execute(String sql, Object... values) throws SQLException {
		try (PreparedStatement st = prepare(sql, values)) {
			st.executeUpdate();
		}
	}

	private static String text(ResultSet r, String column) throws SQLException {
		String s = r.getString(column);
		return s == null ? "" : s;
	}
}
