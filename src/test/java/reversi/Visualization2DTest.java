/*
 * Tests the Swing window, which needs a display. One part checks that the marked set holds exactly
 * the player's legal fields after showPossibleMoves and is emptied by update. The other checks
 * that a click on the board panel reaches the arena's humanMove as row and column. Each test opens
 * a new window and disposes of it afterwards.
 */
package reversi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rater.Rating;

/**
 * Needs a display; CI runs it under xvfb-run.
 */
class Visualization2DTest {
	private Visualization2D vis;
	/** moves reported to the arena; qualified below, as Arena's own fields would hide a plain name */
	private final List<Coordinates> received = new ArrayList<>();

	@BeforeEach
	void open() {
		vis = new Visualization2D();
	}

	@AfterEach
	void close() {
		// Disposing of the window stops windows from piling up across tests.
		vis.dispose();
	}

	@Test
	void marksExactlyTheLegalFieldsOfThePlayer() {
		GameBoard board = new BitBoard();
		// After red's d6 and green's c3, both sides have legal moves.
		board.makeMove(1, new Coordinates(6, 4));
		board.makeMove(2, new Coordinates(3, 3));
		for (int player = 1; player <= 2; player++) {
			Set<Coordinates> legal = new HashSet<>();
			for (int row = 1; row <= 8; row++)
				for (int col = 1; col <= 8; col++)
					if (board.checkMove(player, new Coordinates(row, col)))
						legal.add(new Coordinates(row, col));
			// update must clear the marks left by the previous showPossibleMoves.
			vis.update(board, new Rating(30, 34));
			assertTrue(vis.marked.isEmpty());
			vis.showPossibleMoves(board, player);
			// Makes sure the equality below is not passed trivially by two empty sets.
			assertFalse(legal.isEmpty());
			assertEquals(legal, vis.marked);
		}
		// update clears the marks even when there is no rating.
		vis.update(board, null);
		assertTrue(vis.marked.isEmpty());
	}

	@Test
	void clickOnFieldReachesArenaAsRowAndColumn() throws Exception {
		// The anonymous Arena captures humanMove, so a click can be checked without a running
		// game, players or database.
		vis.init(new Arena(null, null, 1000, new BitBoard(), null, 0) {
			@Override
			void humanMove(Coordinates m) {
				Visualization2DTest.this.received.add(m);
			}
		});
		JPanel panel = vis.boardPanel;
		// This is the centre of the field with zero-based column 5 and row 2, which is column 6,
		// row 3.
		int x = Visualization2D.MARGIN + 5 * Visualization2D.FIELD + Visualization2D.FIELD / 2;
		int y = Visualization2D.MARGIN + 2 * Visualization2D.FIELD + Visualization2D.FIELD / 2;
		// The events are dispatched on the Swing event thread, and the call returns only after the
		// listeners have run.
		SwingUtilities.invokeAndWait(() -> {
			// a full click on row 3, column 6 (f3), then one on the label margin
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
				panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, 5, y, 1, false, MouseEvent.BUTTON1));
		});
		// Only the click on the field is reported; the press at x = 5 gives no move.
		assertEquals(List.of(new Coordinates(3, 6)), received);
		assertEquals("f3", received.get(0).toMoveString());
	}
}
