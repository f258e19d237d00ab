/*
 * Plays one game from the command line. main reads the players, the time limit and the optional
 * othello and db options, builds an Arena, and calls play. play sets up the players, the rater and
 * the window, then playMoves alternates turns on the shared board until neither side can move,
 * rating each new position and writing it to the database if one is set. A computer move runs on
 * its own daemon thread and must arrive within the limit plus GRACE. A human move comes from the
 * window's event thread through humanMove into the clicks queue, which waitForClick takes from on
 * the arena thread.
 */
package reversi;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rater.Rater;
import rater.Rating;

/**
 * Plays one game between two players, red (1) first, in the window; a rater rates every position
 * and the game may be recorded in the tournament database.
 */
public class Arena {

	/**
	 * Printed together with the cause whenever reading the arguments fails, and main then exits
	 * with status 2.
	 */
	static final String USAGE = "Usage: java -jar reversi.jar <red> <green> <time limit ms> [othello] [db <game id> <jdbc url> <user> <password>]\n"
			+ "  a player is the class name of a ReversiPlayer (rater.Player, belvivex.ElPulpo, firetruck.BugattiCinque,\n"
			+ "  dalveFen.AB_rateallBoards) or human, who plays by clicking in the window\n"
			+ "  othello: the Othello start position instead of the four centre stones\n"
			+ "  db: record the game into the row <game id> of the tournament database";

	/**
	 * Time a computer player may take beyond its limit before it loses.
	 */
	static final long GRACE = 100;

	/**
	 * Index 1 red, 2 green; null stands for a human.
	 */
	final ReversiPlayer[] players = new ReversiPlayer[3];
	final long timeLimit;
	final GameBoard board;
	final DataBase db;
	final int gameID;
	/**
	 * Every move in the order played, with null for a pass; at the end it is replayed from
	 * startBoard for the analysis.
	 */
	final ArrayList<Coordinates> moves = new ArrayList<Coordinates>();
	/**
	 * The unbounded queue lets the event thread hand over clicks without blocking, while the arena
	 * thread waits in take.
	 */
	final LinkedBlockingQueue<Coordinates> clicks = new LinkedBlockingQueue<Coordinates>();
	Visualization view;
	Rater rater;
	Rating rating;
	/**
	 * After an IrregularFinishException this still names the offender, because the swap at the end
	 * of the loop is skipped.
	 */
	int player = 1;

	Arena(ReversiPlayer red, ReversiPlayer green, long timeLimit, GameBoard board, DataBase db, int gameID) {
		players[1] = red;
		players[2] = green;
		this.timeLimit = timeLimit;
		this.board = board;
		this.db = db;
		this.gameID = gameID;
	}

	public static void main(String[] args) {
		Arena arena;
		try {
			ReversiPlayer red = createPlayer(args[0]);
			ReversiPlayer green = createPlayer(args[1]);
			long timeLimit = Long.parseLong(args[2]);
			// Index of the next unread argument, so othello has to come before db.
			int i = 3;
			GameBoard board = BoardFactory.create();
			if (args.length > i && args[i].equals("othello")) {
				board = new BitBoard(true);
				i++;
			}
			DataBase db = null;
			int gameID = 0;
			// db needs exactly five words after it, so "a b 500 db 7 url user pw" has length 8 = 3
			// + 5; with a word short, db itself is reported as unknown below.
			if (args.length == i + 5 && args[i].equals("db")) {
				gameID = Integer.parseInt(args[i + 1]);
				db = new DatabaseHandler(gameID, args[i + 2], args[i + 3], args[i + 4]);
				i += 5;
			}
			// A missing player or limit fails earlier with an index error, and an unknown class
			// with a reflective error; both reach the second catch.
			if (args.length != i)
				throw new IllegalArgumentException("unknown option " + args[i]);
			arena = new Arena(red, green, timeLimit, board, db, gameID);
		} catch (java.sql.SQLException e) {
			System.err.println("Database error: " + e.getMessage());
			System.exit(1);
			return;
		} catch (Exception e) {
			System.err.println(e);
			System.err.println(USAGE);
			System.exit(2);
			return;
		}
		// play runs outside the try, so its failures are not reported as usage errors.
		arena.play();
	}

	/**
	 * @return a new instance of the named ReversiPlayer class, or null for a human
	 */
	static ReversiPlayer createPlayer(String name) throws ReflectiveOperationException {
		if (name.equals("human"))
			return null;
		// The class needs a no-argument constructor; a class that is not a ReversiPlayer fails on
		// the cast and ends in main's usage message.
		return (ReversiPlayer) Class.forName(name).getDeclaredConstructor().newInstance();
	}

	/**
	 * A click of the human player on a board field.
	 */
	void humanMove(Coordinates move) {
		clicks.offer(move);
	}

	/**
	 * Plays the game to its end, then offers the analysis and closes the window.
	 */
	void play() {
		// Cloned before any move so that Rater.askForGameRating can replay moves from the start
		// position.
		GameBoard startBoard = board.clone();
		for (int p = 1; p <= 2; p++)
			if (players[p] != null)
				players[p].initialize(p, timeLimit);
		rater = new Rater();
		view = new Visualization2D();
		view.init(this);
		rating = rater.rateBoard(board, player, timeLimit);
		view.update(board, rating);
		view.setVisible(true);
		try {
			String result;
			try {
				playMoves();
				int red = board.countStones(1), green = board.countStones(2);
				// For example, 40 red to 24 green gives "RED wins 40:24".
				if (red == green)
					result = "Draw " + red + ":" + green;
				else
					result = Utils.toString(red > green ? 1 : 2) + " wins " + red + ":" + green;
			} catch (IrregularFinishException e) {
				result = Utils.toString(player) + " loses: " + e.getMessage();
				if (db != null)
					db.updateGame(gameID, e, player);
			}
			System.out.println(result);
			view.setStatusLine(result);
			// This runs after a regular and after an irregular finish; a failure here or in the
			// updates above ends in the outer catch.
			if (db != null)
				db.finalizeGame(gameID, board);
		} catch (Exception e) {
			System.err.println("Database error, the game ends: " + e);
			view.setStatusLine("Database error: " + e.getMessage());
		}
		// Reached even after a database error, so the analysis is still offered.
		Rater.askForGameRating(startBoard, moves);
		view.dispose();
	}

	private void playMoves() throws Exception {
		// A side without a move still takes its turn: waitForClick returns null, the pass is
		// applied and recorded, and the turn passes on.
		while (board.isMoveAvailable(1) || board.isMoveAvailable(2)) {
			Coordinates move;
			if (players[player] == null) {
				move = waitForClick();
			} else {
				view.setStatusLine(Utils.toString(player) + " is thinking");
				move = computerMove();
			}
			board.makeMove(player, move);
			moves.add(move);
			if (move == null) {
				view.setInfoLine(Utils.toString(player) + " passes");
			} else {
				// Rated for the opponent, who moves next.
				rating = rater.rateBoard(board, Utils.other(player), timeLimit);
				view.animateMove(board, move, player, null, rating);
				view.setInfoLine(Utils.toString(player) + " plays " + move.toMoveString());
				view.setInfoLine2("Expected outcome: RED " + rating.getRedStones() + " vs GREEN " + rating.getGreenStones());
				if (db != null)
					db.updateGame(gameID, move, rating);
			}
			player = Utils.other(player);
		}
	}

	/**
	 * Asks the computer player on a clone of the board, within its time limit.
	 */
	private Coordinates computerMove() throws IrregularFinishException, InterruptedException {
		// The player gets a copy, so nothing it does to the board reaches the arena's board.
		final GameBoard copy = board.clone();
		final ReversiPlayer p = players[player];
		// A daemon thread keeps a player that ignores the cancel below from keeping the JVM alive.
		ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		Future<Coordinates> answer = executor.submit(() -> p.nextMove(copy));
		// shutdown stops further submissions but lets the running task finish, so the thread ends
		// after this one move.
		executor.shutdown();
		Coordinates move;
		try {
			// With a 1000 ms limit this waits up to 1100 ms.
			move = answer.get(timeLimit + GRACE, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			answer.cancel(true);
			throw new IrregularFinishException("no move within " + timeLimit + " ms",
					IrregularFinishException.TIMEOUT);
		} catch (ExecutionException e) {
			throw new IrregularFinishException("threw " + e.getCause(), IrregularFinishException.PLAYER_EXCEPTION);
		}
		// A pass skips the bounds check and goes straight to checkMove; a field off the board is
		// rejected before checkMove can see it.
		if ((move != null && !board.validCoordinates(move)) || !board.checkMove(player, move))
			throw new IrregularFinishException("illegal move " + (move == null ? "pass" : move.toMoveString()),
					IrregularFinishException.ILLEGAL_MOVE);
		return move;
	}

	/**
	 * A human passes without clicking when there is no legal move; otherwise clicks are taken
	 * until one is a legal move.
	 */
	private Coordinates waitForClick() throws InterruptedException {
		if (!board.isMoveAvailable(player))
			return null;
		// Drops clicks made while the other side was moving.
		clicks.clear();
		view.showPossibleMoves(board, player);
		view.setStatusLine(Utils.toString(player) + ": click on a field to move");
		while (true) {
			Coordinates move = clicks.take();
			// An illegal click only gives a message, and the loop waits for the next click.
			if (board.checkMove(player, move))
				return move;
			view.setInfoLine(move.toMoveString() + " is no legal move for " + Utils.toString(player));
		}
	}
}
