package reversi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rater.Rating;

/**
 * Swing display of a game: the 8x8 board with columns a-h and rows 1-8, a rating bar below it
 * and three lines of text. A click on a field is passed to the arena as a human move.
 */
public class Visualization2D extends Visualization {
	/** pixel size of one field */
	static final int FIELD = 50;
	/** width of the border holding the column and row labels */
	static final int MARGIN = 24;
	/** height of the rating bar */
	static final int BAR = 26;

	private static final Color BOARD = new Color(222, 196, 150);
	private static final Color RED = new Color(200, 30, 30);
	private static final Color GREEN = new Color(20, 140, 40);

	/**
	 * What is drawn. The arena thread replaces these references and the event thread only reads
	 * them, so each is volatile and never changed after it was assigned.
	 */
	volatile GameBoard board;
	volatile Rating rating;
	volatile Coordinates lastMove;
	volatile Set<Coordinates> marked = Set.of();
	volatile Arena arena;

	final JFrame frame;
	final JPanel boardPanel;
	private final JLabel infoLine = new JLabel(" ");
	private final JLabel infoLine2 = new JLabel(" ");
	private final JLabel statusLine = new JLabel(" ");

	/**
	 * Builds the frame with an empty board and shows it.
	 */
	public Visualization2D() {
		boardPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintBoard((Graphics2D) g);
			}
		};
		boardPanel.setPreferredSize(new Dimension(2 * MARGIN + 8 * FIELD, 2 * MARGIN + 8 * FIELD + BAR));
		boardPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				clicked(e.getX(), e.getY());
			}
		});
		JPanel lines = new JPanel(new GridLayout(3, 1));
		lines.setBorder(BorderFactory.createEmptyBorder(0, MARGIN, 8, MARGIN));
		lines.add(infoLine);
		lines.add(infoLine2);
		lines.add(statusLine);
		frame = new JFrame("Reversi");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(boardPanel, BorderLayout.CENTER);
		frame.add(lines, BorderLayout.SOUTH);
		frame.pack();
		frame.setResizable(false);
		frame.setVisible(true);
	}

	/**
	 * Passes a click inside the 8x8 fields to the arena; other clicks are ignored.
	 */
	private void clicked(int x, int y) {
		if (x < MARGIN || y < MARGIN || x >= MARGIN + 8 * FIELD || y >= MARGIN + 8 * FIELD)
			return;
		Arena a = arena;
		if (a != null)
			a.humanMove(new Coordinates((y - MARGIN) / FIELD + 1, (x - MARGIN) / FIELD + 1));
	}

	private void paintBoard(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		FontMetrics fm = g.getFontMetrics();
		g.setColor(BOARD);
		g.fillRect(MARGIN, MARGIN, 8 * FIELD, 8 * FIELD);
		GameBoard b = board;
		Set<Coordinates> m = marked;
		Coordinates last = lastMove;
		for (int i = 0; i < 8; i++) {
			int pos = MARGIN + i * FIELD + FIELD / 2;
			String col = String.valueOf((char) ('a' + i));
			String row = String.valueOf(i + 1);
			g.setColor(Color.BLACK);
			g.drawString(col, pos - fm.stringWidth(col) / 2, MARGIN - 7);
			g.drawString(row, (MARGIN - fm.stringWidth(row)) / 2, pos + fm.getAscent() / 2 - 1);
		}
		for (int row = 1; row <= 8; row++) {
			for (int col = 1; col <= 8; col++) {
				int x = MARGIN + (col - 1) * FIELD;
				int y = MARGIN + (row - 1) * FIELD;
				Coordinates c = new Coordinates(row, col);
				int stone = b == null ? 0 : occupation(b, c);
				if (stone != 0) {
					g.setColor(stone == 1 ? RED : GREEN);
					g.fillOval(x + 5, y + 5, FIELD - 10, FIELD - 10);
				}
				if (c.equals(last)) {
					g.setColor(Color.WHITE);
					g.fillOval(x + FIELD / 2 - 5, y + FIELD / 2 - 5, 10, 10);
				}
				if (m.contains(c)) {
					g.setColor(Color.DARK_GRAY);
					g.drawOval(x + FIELD / 2 - 8, y + FIELD / 2 - 8, 16, 16);
					g.drawOval(x + FIELD / 2 - 7, y + FIELD / 2 - 7, 14, 14);
				}
				g.setColor(Color.BLACK);
				g.drawRect(x, y, FIELD, FIELD);
			}
		}
		paintRating(g, fm, MARGIN + 8 * FIELD + MARGIN / 2);
	}

	/**
	 * The rating bar: red share on the left, green on the right, stone figures written on it.
	 */
	private void paintRating(Graphics2D g, FontMetrics fm, int y) {
		Rating r = rating;
		int width = 8 * FIELD;
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(MARGIN, y, width, BAR);
		if (r != null) {
			double frac = r.getFrac();
			int red = Double.isNaN(frac) ? width / 2 : (int) Math.round(frac * width);
			g.setColor(RED);
			g.fillRect(MARGIN, y, red, BAR);
			g.setColor(GREEN);
			g.fillRect(MARGIN + red, y, width - red, BAR);
			String green = String.valueOf(r.getGreenStones());
			int base = y + (BAR + fm.getAscent()) / 2 - 2;
			g.setColor(Color.WHITE);
			g.drawString(String.valueOf(r.getRedStones()), MARGIN + 6, base);
			g.drawString(green, MARGIN + width - 6 - fm.stringWidth(green), base);
		}
		g.setColor(Color.BLACK);
		g.drawRect(MARGIN, y, width, BAR);
	}

	private static int occupation(GameBoard b, Coordinates c) {
		try {
			return b.getOccupation(c);
		} catch (OutOfBoundsException e) {
			return 0;
		}
	}

	@Override
	void init(Arena arena) {
		this.arena = arena;
	}

	@Override
	public void update(GameBoard gb, Rating rating) {
		board = gb.clone();
		this.rating = rating;
		lastMove = null;
		marked = Set.of();
		boardPanel.repaint();
	}

	/**
	 * Like update, with the field just played marked; moveRatings are not shown.
	 */
	@Override
	void animateMove(GameBoard gb, Coordinates move, int player, int[][] moveRatings, Rating rating) {
		update(gb, rating);
		lastMove = move;
		boardPanel.repaint();
	}

	/**
	 * Marks the legal fields of the player until the next update or animateMove.
	 */
	@Override
	public void showPossibleMoves(GameBoard gb, int myNumber) {
		Set<Coordinates> moves = new HashSet<>();
		for (int row = 1; row <= 8; row++)
			for (int col = 1; col <= 8; col++)
				if (gb.checkMove(myNumber, new Coordinates(row, col)))
					moves.add(new Coordinates(row, col));
		marked = moves;
		boardPanel.repaint();
	}

	@Override
	public void setInfoLine(String validity) {
		setText(infoLine, validity);
	}

	@Override
	public void setInfoLine2(String validity) {
		setText(infoLine2, validity);
	}

	@Override
	public void setStatusLine(String string) {
		setText(statusLine, string);
	}

	/** an empty text would let the line collapse, so it becomes a blank */
	private static void setText(JLabel label, String text) {
		String t = text == null || text.isEmpty() ? " " : text;
		SwingUtilities.invokeLater(() -> label.setText(t));
	}

	@Override
	public void setVisible(boolean b) {
		frame.setVisible(b);
	}

	@Override
	public void dispose() {
		frame.dispose();
	}
}
