/*
 * Chooses Reversi moves by an iterative-deepening alpha-beta search that runs under a time limit.
 * nextMove records the live board and counts its empty cells, then findBestMove searches one ply
 * deeper each round, with findRating recursing on cloned boards until rating scores a leaf.
 * findRating throws once elapsed time passes timeToUse times timeLimit, and findBestMove then
 * keeps the last fully searched depth. rating mixes corner control, stone count, mobility and the
 * per-stone line checks of stoneRating, unless playForWin is set near the end, when it returns the
 * plain stone difference. initialize must run before nextMove.
 */
package firetruck;

import java.awt.Point;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.OutOfBoundsException;
import reversi.ReversiPlayer;
import reversi.Utils;

public class BugattiCinque implements ReversiPlayer {

	int myColor;

	int BOARDSIZE;
	int freeFields;

	/**
	 * Sentinel for "no rating yet" in findBestMove and findRating, compared with == against double
	 * ratings.
	 */
	final int NOT_INITIALIZED = -12345;

	long timeLimit;
	long bestMoveCalculationTime;
	/**
	 * Share of timeLimit that one search may use, compared against elapsed
	 * System.currentTimeMillis differences before each recursive call.
	 */
	double timeToUse;
	boolean noTimeLeft;
	
	/**
	 * Countdown: findBestMove halves it at the start of every search, so a value of 4 goes 2, 1, 0
	 * over three searches.
	 */
	int playForWin = 0;

	/**
	 * Fixed for an 8x8 board, as (row, column) pairs.
	 */
	Coordinates[] corners = { new Coordinates(1, 1), new Coordinates(1, 8),
			new Coordinates(8, 1), new Coordinates(8, 8) };

	/**
	 * Live board from the latest nextMove; rating reads corner ownership from it even while
	 * scoring searched positions.
	 */
	GameBoard actualBoard;

	@Override
	public void initialize(int myColor, long timeLimit) {
		this.myColor = myColor;
		this.timeLimit = timeLimit;
		timeToUse = 0.999;
		
		noTimeLeft = false;
	}

	@Override
	public Coordinates nextMove(GameBoard gb) {
		// Must be set before the search, because rating reads it.
		actualBoard = gb;
		
		long startTime = System.currentTimeMillis();

		// BOARDSIZE bounds the scan loops in findRating, rating and the helpers.
		BOARDSIZE = gb.getSize();
		freeFields = 0;

		// freeFields caps iterative deepening, since no line of play can be longer than the number
		// of empty cells.
		for (int y = 1; y <= BOARDSIZE; y++) {
			for (int x = 1; x <= BOARDSIZE; x++) {
				try {
					if (gb.getOccupation(new Coordinates(y, x)) == 0)
						freeFields++;
				} catch (OutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}

		// With no legal move for myColor, null is returned and no search runs.
		if (gb.isMoveAvailable(myColor)) {

			// The search gets gb.clone() while actualBoard keeps gb itself.
			Coordinates bestMove = findBestMove(gb.clone(), startTime);

			bestMoveCalculationTime = System.currentTimeMillis() - startTime;

			return bestMove;

		}

		return null;
	}

	private Coordinates findBestMove(GameBoard board, long startTime) {
		playForWin /= 2;
		
		double currentDepthBestRating = NOT_INITIALIZED;
		double bestRating = NOT_INITIALIZED;
		
		int depth = 1;
		Coordinates currentDepthBestCoordinates = new Coordinates(-1, -1);
		Coordinates bestCoordinates = new Coordinates(-1, -1);

		try {
			// Each round rates every legal move one ply deeper; rounds stop when depth passes
			// freeFields or when findRating throws on timeout.
			while (depth <= freeFields || bestCoordinates.getCol() == -1) {
				currentDepthBestRating = NOT_INITIALIZED;
				currentDepthBestCoordinates = new Coordinates(-1, -1);

				for (int y = 1; y <= board.getSize(); y++) {
					for (int x = 1; x <= board.getSize(); x++) {
						Coordinates currentCoordinates = new Coordinates(y, x);

						if (board.checkMove(myColor, currentCoordinates)) {
							// Passing the round's best rating so far lets the child stop scanning
							// replies once this move can no longer beat it.
							double currentRating = findRating(board.clone(),
									currentCoordinates, depth - 1, myColor,
									currentDepthBestRating, startTime);

							// NOT_INITIALIZED marks "no rating yet"; a real rating equal to it would
							// be treated as unset.
							if (currentDepthBestRating == NOT_INITIALIZED || currentRating > currentDepthBestRating) {
								currentDepthBestRating = currentRating;
								currentDepthBestCoordinates = currentCoordinates;
							}
						}
					}
				}
				// Results are copied only after a round finishes, so a round cut short by the
				// timeout never replaces the last finished one.
				bestRating = currentDepthBestRating;
				bestCoordinates = currentDepthBestCoordinates;
				depth++;
				// From here the search reaches the end of the game. Rating switches to the pure
				// stone difference while playForWin is above 0, which lasts two more calls after
				// the last one that reached the end, as it is halved at the start of each call.
				if (depth == freeFields) {
					playForWin = 4;
				}
			}
			// TODO: bestCoordinates overwrite sollte nicht stattfinden, wenn
			// currentDepthBestRating ne schlechtere bewertung hat.
		} catch (Exception e) {
			// Timeout in the first round: use that round's partial best, or, if none was rated
			// yet, the first legal move in row-major order.
			if (bestCoordinates.getCol() == -1) {
				if (currentDepthBestCoordinates.getCol() == -1) {
					for (int y = 1; y <= board.getSize(); y++) {
						for (int x = 1; x <= board.getSize(); x++) {
							if (board.checkMove(myColor, new Coordinates(y, x))) {
								return new Coordinates(y, x);
							}
						}
					}
				} else
					bestCoordinates = currentDepthBestCoordinates;

			}
		}

		return bestCoordinates;
	}

	private double findRating(GameBoard board, Coordinates move, int depth,
			int player, double referenceRating, long startTime) throws Exception {
		// Holds the running minimum or maximum over the replies at this node.
		double lastBestRating = NOT_INITIALIZED;
		GameBoard oldBoard = board.clone();
		board.makeMove(player, move);

		// Leaf when depth is used up or the board is full; player is passed to rating as the one
		// who moved last.
		if (depth <= 0 || board.isFull()) {

			return rating(board, oldBoard, player);

		} else {
			for (int y = 1; y <= BOARDSIZE; y++) {
				for (int x = 1; x <= BOARDSIZE; x++) {
					if (board.checkMove(Utils.other(player), new Coordinates(
							y, x))) {
						
						// Time is checked before each child; the exception unwinds through every
						// level to findBestMove.
						if (System.currentTimeMillis() - startTime < timeToUse
								* timeLimit) {
							double currentRating = findRating(board.clone(),
									new Coordinates(y, x), depth - 1,
									Utils.other(player), lastBestRating, startTime);
							// After my move the opponent picks the reply that minimizes my rating.
							// Once that minimum is at or below the parent's reference, the parent
							// already has something better, so the rest is skipped. Example:
							// reference 50, a reply rated 40 returns 40 at once.
							if (player == myColor) {
								if (lastBestRating == NOT_INITIALIZED) {
									lastBestRating = currentRating;
								} else {
									lastBestRating = Math.min(currentRating, lastBestRating);
									if (referenceRating != NOT_INITIALIZED && lastBestRating <= referenceRating) {
										return lastBestRating;
									}
								}
							} else {
								if (lastBestRating == NOT_INITIALIZED) {
									lastBestRating = currentRating;
								} else {
									lastBestRating = Math.max(currentRating, lastBestRating);
									if (referenceRating != NOT_INITIALIZED && lastBestRating >= referenceRating) {
										return lastBestRating;
									}
								}
							}

						} else {
							throw new Exception("no time for calculation left!");
						}
					}
				}
			}
			
			// No reply was found, so the opponent passes: it is modelled as a null move by the
			// other player at depth - 1, after which the same player's moves are scanned again.
			if (lastBestRating == NOT_INITIALIZED) {
				if (System.currentTimeMillis() - startTime < timeToUse
						* timeLimit) {
					
					lastBestRating = findRating(board.clone(), null, depth - 1, Utils.other(player), lastBestRating, startTime);
					
				} else {
					throw new Exception("no time left!");
				}
			}
			
			return lastBestRating;

		}
	}

	private double rating(GameBoard currentBoard, GameBoard previousBoard, int whoDidLastMove) {
		// Set only while the search reaches the end of the game.
		if (playForWin >= 1) {
			//Direct win game
			return currentBoard.countStones(myColor)
					- currentBoard.countStones(Utils.other(myColor));
		}
		double rating = 0;
		// Local count shadows the field and assumes 64 cells.
		int freeFields = 64 - currentBoard.countStones(myColor) - currentBoard.countStones(Utils.other(myColor));
		
		//For border stone rating
		double cornerCenterX = 0;
		double cornerCenterY = 0;
		int ourCorners = 0;
		
		//Temporary rating variable
		double additionalRating = 0;
		
		try {
			
			//Rate corners only if they were taken by me or if they could be taken by me
			for (Coordinates c : corners) {
				// Corner ownership is read from the real board, not the searched one. Up to two
				// corners on one side are kept.
				if (actualBoard.getOccupation(c) == myColor ||
						(whoDidLastMove == Utils.other(myColor) && currentBoard.checkMove(myColor, c))) {
					// A second corner is taken only if it shares a row or column with the first;
					// at that point cornerCenterX and cornerCenterY still hold the first corner's
					// column and row. Example: (1,1) then (1,8) averages to column 4.5, row 1.
					if (ourCorners < 2 && (ourCorners == 0 || c.getCol() == cornerCenterX || c.getRow() == cornerCenterY)) {
						cornerCenterX += c.getCol();
						cornerCenterY += c.getRow();
						ourCorners++;
					}
				}
			}
			
			//calculate center to rate border stones
			cornerCenterX /= Math.max(ourCorners, 1);
			cornerCenterY /= Math.max(ourCorners, 1);
			
			//Rate corners
			for (Coordinates c : corners) {
				// Owned corner adds stone difference per free field. Example: 30 mine, 20 theirs,
				// 14 free gives 10/14 ≈ 0.71.
				if (currentBoard.getOccupation(c) == myColor) {
					additionalRating += (currentBoard.countStones(myColor)
							- currentBoard.countStones(Utils.other(myColor)))/(double) Math.max(freeFields, 1);
				} else {
					if (currentBoard.getOccupation(c) == Utils.other(myColor) ||
							(whoDidLastMove == myColor && currentBoard.checkMove(Utils.other(myColor), c))) {
						// Example: with 30 stones on the board a lost or losable corner costs 600.
						additionalRating -= 20*(currentBoard.countStones(Utils.other(myColor))+currentBoard.countStones(myColor));
					} else {
						additionalRating -= 10;
					}
				}
			}
			
			//Use Corner Rating
			rating += additionalRating;
		} catch (OutOfBoundsException e) {
		}
		
		//Use negative players stone count (or positive depending on situation) (the less the more)
		// Early on, having fewer stones scores higher; the weight shrinks as the board fills.
		// Example: 40 free, opponent 14, mine 10 gives 40*4/5.0 = 32.
		additionalRating = freeFields*(currentBoard.countStones(Utils.other(myColor)) - currentBoard.countStones(myColor))/5.0;
		rating += additionalRating;
		
		//Use players stone count where "close" to border (the less the more)
		additionalRating = 0;
		// Nonzero only when at least one corner was counted, since columns start at 1. Summed
		// distances of my stones from the mirrored point are divided by 30 and added.
		if (cornerCenterX != 0) {
			additionalRating += countStoneDistance(currentBoard, oppositeCorner(cornerCenterX, cornerCenterY));
			additionalRating /= 30;
			rating += additionalRating;
			additionalRating = 0;
		}
		
		//Use players movable positions
		if (whoDidLastMove == myColor) {
			//Rate nextMove
			double divisor = Math.max(currentBoard.mobility(Utils.other(whoDidLastMove)), 0.05);
			additionalRating += previousBoard.mobility(whoDidLastMove)/divisor;
			divisor = Math.max(countPossibleMovesDistance(currentBoard, Utils.other(whoDidLastMove)), 0.05);
			additionalRating += countPossibleMovesDistance(previousBoard, whoDidLastMove)/divisor;
		} else {
			//Rate situation
			double divisor = Math.max(previousBoard.mobility(whoDidLastMove), 0.05);
			additionalRating += currentBoard.mobility(myColor)/divisor;
			divisor = Math.max(countPossibleMovesDistance(previousBoard, whoDidLastMove), 0.05);
			additionalRating += countPossibleMovesDistance(currentBoard, myColor)/divisor;
		}
		additionalRating *= 10;
		rating += additionalRating;

		additionalRating = 0;
		//Rate vertical and horizontal leaning (and other weird stuff)
		try {
			for (int x = 1; x <= BOARDSIZE; x++) {
				for (int y = 1; y <= BOARDSIZE; y++) {
					int occupation = currentBoard.getOccupation(new Coordinates(
							y, x));
	
					if (occupation != 0) {
						if (occupation == myColor) {
							// Each stone passing stoneRating adds 1000 for me and subtracts 10000
							// for the opponent.
							additionalRating += 1000
									* stoneRating(currentBoard, new Coordinates(
											y, x));
						} else {
							additionalRating -= 10000
									* stoneRating(currentBoard, new Coordinates(
											y, x));
						}
					}
				}
			}
		} catch (OutOfBoundsException e) {
			e.printStackTrace();
		}
		rating += additionalRating;
		
		return rating;
		
	}
	
	/**
	 * Sums the distance of every stone of player from the centre (4.5, 4.5). Example: a stone at
	 * (1,1) adds sqrt(3.5²+3.5²) ≈ 4.95.
	 */
	private double countPossibleMovesDistance(GameBoard board, int player) {
		// Centre fixed for an 8x8 board.
		double centerX = 4.5;
		double centerY = 4.5;
		double distance = 0;
		Coordinates c;
		for (int y = 1; y <= BOARDSIZE; y++) {
			for (int x = 1; x <= BOARDSIZE; x++) {
				try {
					c = new Coordinates(y, x);
					if (board.getOccupation(c)== player)
						distance += Math.sqrt(Math.pow(c.getCol()-centerX, 2)+Math.pow(c.getRow()-centerY, 2));
				} catch (OutOfBoundsException e) {
				}
			}
		}
		return distance;
	}

	/**
	 * Sums the distances of my stones from center.
	 */
	private double countStoneDistance(GameBoard board, Point center) {
		double distance = 0;
		Coordinates c;
		for (int y = 1; y <= BOARDSIZE; y++) {
			for (int x = 1; x <= BOARDSIZE; x++) {
				try {
					c = new Coordinates(y, x);
					if (board.getOccupation(c) == myColor)
						distance += Math.sqrt(Math.pow(c.getCol()-center.x, 2)+Math.pow(c.getRow()-center.y, 2));
				} catch (OutOfBoundsException e) {
				}
			}
		}
		return distance;
	}
	
	/**
	 * Mirrors through the centre of an 8x8 board; Point.setLocation with doubles rounds to
	 * integers. Example: (4.5, 1) becomes (4.5, 8), stored as (5, 8).
	 */
	private Point oppositeCorner(double x, double y) {
		Point p = new Point();
		p.setLocation(-x+9, -y+9);
		return p;
	}

	/**
	 * Returns 1 only when all four lines through the stone pass the end test, and 0 for empty
	 * cells, any failing line or an OutOfBoundsException.
	 */
	private int stoneRating(GameBoard board, Coordinates field) {
		try {

			int occupation = board.getOccupation(field);

			if (occupation == 0) {
				return 0;
			}

			// horizontal test
			int rightOccupation = occupation;

			// Walks right to the first cell that differs from the stone; reaching the edge leaves
			// the end value equal to the stone's own occupation.
			for (int i = field.getCol() + 1; i <= BOARDSIZE; i++) {
				if (board.getOccupation(new Coordinates(field.getRow(), i)) != occupation) {
					rightOccupation = board.getOccupation(new Coordinates(
							field.getRow(), i));
					break;
				}
			}

			int leftOccupation = occupation;

			for (int i = field.getCol() - 1; i >= 1; i--) {
				if (board.getOccupation(new Coordinates(field.getRow(), i)) != occupation) {
					leftOccupation = board.getOccupation(new Coordinates(
							field.getRow(), i));
					break;
				}
			}

			// A line passes when both ends hold the same nonzero value, their sum equals the
			// stone's value, or their sum is 3. Example: edge on one side and an empty cell on the
			// other gives occupation + 0, which passes; empty on both sides fails.
			boolean horizontal = (((leftOccupation == rightOccupation)
					&& (leftOccupation != 0))
					|| (leftOccupation + rightOccupation == occupation) || (leftOccupation
					+ rightOccupation == 3));

			// Checks are nested, so later directions are skipped once one fails.
			if (horizontal) {

				// vertical test
				int bottomOccupation = occupation;

				for (int i = field.getRow() + 1; i <= BOARDSIZE; i++) {
					if (board.getOccupation(new Coordinates(i, field
							.getCol())) != occupation) {
						bottomOccupation = board.getOccupation(new Coordinates(
								i, field.getCol()));
						break;
					}
				}

				int topOccupation = occupation;

				for (int i = field.getRow() - 1; i >= 1; i--) {
					if (board.getOccupation(new Coordinates(i, field
							.getCol())) != occupation) {
						topOccupation = board.getOccupation(new Coordinates(i,
								field.getCol()));
						break;
					}
				}

				boolean vertical = (((topOccupation == bottomOccupation)
						&& (topOccupation != 0))
						|| (topOccupation + bottomOccupation == occupation) || (topOccupation
						+ bottomOccupation == 3));

				if (vertical) {

					// diagonal1 test (/)
					int topRightOccupation = occupation;
					// Diagonal walks start at i = 0, the stone itself, which always matches, so
					// the first differing cell is found at i of 1 or more.
					int i = 0;

					while (field.getRow() - i >= 1
							&& field.getCol() + i <= BOARDSIZE) {

						if (board.getOccupation(new Coordinates(
								field.getRow() - i, field.getCol()
										+ i)) != occupation) {
							topRightOccupation = board.getOccupation(new Coordinates(
									field.getRow() - i,
									field.getCol() + i));
							break;
						}

						i++;
					}

					int bottomLeftOccupation = occupation;
					i = 0;

					while (field.getRow() + i <= BOARDSIZE
							&& field.getCol() - i >= 1) {

						if (board.getOccupation(new Coordinates(
								field.getRow() + i, field.getCol()
										- i)) != occupation) {
							bottomLeftOccupation = board.getOccupation(new Coordinates(
									field.getRow() + i,
									field.getCol() - i));
							break;
						}

						i++;
					}

					boolean diagonal01 = (((topRightOccupation == bottomLeftOccupation)
							&& (topRightOccupation != 0))
							|| (topRightOccupation + bottomLeftOccupation == occupation) || (topRightOccupation
							+ bottomLeftOccupation == 3));

					if (diagonal01) {

						// diagonal2 test (\)
						int bottomRightOccupation = occupation;
						i = 0;

						while (field.getRow() + i <= BOARDSIZE
								&& field.getCol() + i <= BOARDSIZE) {

							if (board.getOccupation(new Coordinates(
									field.getRow() + i,
									field.getCol() + i)) != occupation) {
								bottomRightOccupation = board.getOccupation(new Coordinates(
										field.getRow() + i,
										field.getCol() + i));
								break;
							}

							i++;
						}

						int topLeftOccupation = occupation;
						i = 0;

						while (field.getRow() - i >= 1
								&& field.getCol() - i >= 1) {

							if (board.getOccupation(new Coordinates(
									field.getRow() - i,
									field.getCol() - i)) != occupation) {
								topLeftOccupation = board.getOccupation(new Coordinates(
										field.getRow() - i,
										field.getCol() - i));
								break;
							}

							i++;
						}

						boolean diagonal02 = (((bottomRightOccupation == topLeftOccupation)
								&& (bottomRightOccupation != 0))
								|| (bottomRightOccupation + topLeftOccupation == occupation) || (bottomRightOccupation
								+ topLeftOccupation == 3));

						if (diagonal02) {
							return 1;
						}
					}
				}
			}

			return 0;

		} catch (OutOfBoundsException e) {
			// An out-of-range lookup counts the stone as not stable.
			return 0;
		}
	}

}
