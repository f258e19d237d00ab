/*
 * Chooses Reversi moves for one color by iterative-deepening minimax search with alpha-beta
 * pruning. nextMove rates each legal root move through min and max, which call each other to
 * alternate the opponent's turns and ours on cloned boards. The search stops at the depth held in
 * maxDepth and scores with value, or with finalValue when neither side can move. Each finished
 * pass raises maxDepth by one. The start time in time0 is shared with the search, which throws
 * Timeout once the time limit minus marge is used, dropping the unfinished pass.
 */
package belvivex;

import java.util.ArrayList;
import java.util.Iterator;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.ReversiPlayer;
import reversi.Utils;

public class ElPulpo implements ReversiPlayer {

	/**
	 * Both colors are set by initialize, which must run before nextMove.
	 */
	private int color, opp;
	private long time0, timeLimit;
	/**
	 * min and max stop and score at this depth; the root move comes first and its reply is depth
	 * 1, so with 8 the root move plus seven more plies are played.
	 */
	private int maxDepth;
	/**
	 * Safety margin in milliseconds: with a 1000 ms limit the search aborts once more than 980 ms
	 * have passed since time0.
	 */
	private long marge;
	
	@Override
	public void initialize(int color, long timeout) {
		this.color = color;
		this.opp = Utils.other(color);
		this.timeLimit = timeout;
		if(color == 1) System.out.println("ElPulpo ist Spieler RED.");
		else if(color == 2) System.out.println("ElPulpo ist Spieler GREEN.");
		marge = 20;
	}

	@Override
	public Coordinates nextMove(GameBoard gb) {
		time0 = System.currentTimeMillis();
		
		ArrayList<Coordinates> pm = possibleMoves(gb, color);
		if(pm.isEmpty()) return null;
		// A single legal move needs no search.
		if(pm.size() == 1) return pm.get(0);
		
		int alpha = Integer.MIN_VALUE;
		int beta = Integer.MAX_VALUE;
		Coordinates bestMove = null;
		Coordinates lastMove = null;
		Coordinates move;
		GameBoard clone;
		int lastScore = Integer.MIN_VALUE;
		this.maxDepth = 8;
		boolean it = true;
		// Iterative deepening until the result is stable or time runs out
		while(it) {
			try {
				int r;
				// Each pass starts from a full window, so its own deeper scores decide.
				alpha = Integer.MIN_VALUE;
				Iterator<Coordinates> it1 = pm.iterator();
				while(it1.hasNext()) {
					move = it1.next();
					clone = gb.clone();
					clone.checkMove(this.color, move);
					clone.makeMove(this.color, move);
					r = min(clone, alpha, beta, 1);
					if(r > alpha) {
						alpha = r;
						bestMove = move;
					}
				}
				// Two consecutive depths agreeing on both move and score end the deepening early.
				if(lastMove != null && bestMove.getCol() == lastMove.getCol() && bestMove.getRow() == lastMove.getRow() && alpha == lastScore) {
					return bestMove;
				}
				lastMove = bestMove;
				lastScore = alpha;
				maxDepth++;
			} catch(Timeout e) {
				it = false;
			}
		}
		
		// A pass cut off by the timeout has rated only some moves, so the last finished pass decides.
		return lastMove != null ? lastMove : bestMove;
	}
	
	private int max(GameBoard gb, int alpha, int beta, int depth) throws Timeout {
		// Throwing unwinds the whole recursion straight to nextMove's catch.
		if(System.currentTimeMillis()-time0 > timeLimit-marge) throw new Timeout();
		if(depth == maxDepth) {
			return value(gb);
		} else {
			int r;
			ArrayList<Coordinates> pm = possibleMoves(gb, this.color);
			if(pm.isEmpty()) {
				// A pass hands the turn to the opponent but still uses up one depth level.
				if(possibleMoves(gb, opp).isEmpty()) return finalValue(gb);
				else return min(gb, alpha, beta, depth+1);
			}
			Iterator<Coordinates> it1 = pm.iterator();
			while(it1.hasNext()) {
				Coordinates move = it1.next();
				GameBoard clone = gb.clone();
				clone.checkMove(this.color, move);
				clone.makeMove(this.color, move);
				r = min(clone, alpha, beta, depth+1);
				if(r > alpha) alpha = r;
				if(alpha >= beta) break;
			}
			return alpha;
		}
	}

	private int min(GameBoard gb, int alpha, int beta, int depth) throws Timeout {
		if(System.currentTimeMillis()-time0 > timeLimit-marge) throw new Timeout();
		if(depth == maxDepth) {
			return value(gb);
		} else {
			int r;
			ArrayList<Coordinates> pm = possibleMoves(gb, this.opp);
			if(pm.isEmpty()) {
				if(possibleMoves(gb, color).isEmpty()) return finalValue(gb);
				else if(depth == 1) return 64;
				else return max(gb, alpha, beta, depth+1);
			}
			Iterator<Coordinates> it1 = pm.iterator();
			while(it1.hasNext()) {
				Coordinates move = it1.next();
				GameBoard clone = gb.clone();
				clone.checkMove(this.opp, move);
				clone.makeMove(this.opp, move);
				r = max(clone, alpha, beta, depth+1);
				if(r < beta) beta = r;
				if(beta <= alpha) break;
			}
			return beta;
		}
	}
	
	private ArrayList<Coordinates> possibleMoves(GameBoard gb, int player) {
		ArrayList<Coordinates> possibleMoves = new ArrayList<Coordinates>();
		for(int i = 1; i <= gb.getSize(); i++) {
			for(int j = 1; j <= gb.getSize(); j++) {
				Coordinates coord = new Coordinates(i, j);
				if(gb.checkMove(player, coord)) {
					possibleMoves.add(coord);
				}
			}
		}
		return possibleMoves;
	}
	
	private int value(GameBoard gb) {
		int pMoves = 0;
		int oMoves = 0;
		int pNearCorner = 0;
		int oNearCorner = 0;
		int pNearICorner = 0;
		int oNearICorner = 0;
		int pNearSide = 0;
		int oNearSide = 0;
		int pCenterEdges = 0;
		int oCenterEdges = 0;
		int pCorners = 0;
		int oCorners = 0;
		// board[i-1][j-1] holds Coordinates(i, j), so the 0-based indices below map to 1-based
		// squares; the fixed indices 5, 6 and 7 assume an 8x8 board.
		Coordinates[][] board = new Coordinates[gb.getSize()][gb.getSize()];
		boolean occupied = false;
		for(int i = 1; i <= gb.getSize(); i++) {
			for(int j = 1; j <= gb.getSize(); j++) {
				board[i-1][j-1] = new Coordinates(i, j);
			}
		}
		try {
			int istart = 0;
			int iincr = 1;
			int jstart = 0;
			int jincr = 1;
			int ijrowsColumns = 0;
			for(int k = 0; k < 4; k++) {
				// If either side holds the corner, every stone in its 2x2 region counts as
				// near-corner with weight +1; otherwise each counts as near an empty corner with
				// weight -2.
				occupied = false;
				// 2x2 region at the current corner
				for(int i = istart; i < 2 || i > 5; i+=iincr) {
					for(int j = jstart; j < 2 || j > 5; j+=jincr) {
						if(i == istart && j == jstart) {
							if(gb.getOccupation(board[i][j]) == this.color) {
								pCorners++;
								occupied = true;
							}
							if(gb.getOccupation(board[i][j]) == this.opp) {
								oCorners++;
								occupied = true;
							}
						}
						if(gb.getOccupation(board[i][j]) == this.color) {
							if(occupied == true) {
								pNearCorner++;
							} else {
								pNearICorner++;
							}
						}
						if(gb.getOccupation(board[i][j]) == this.opp) {
							if(occupied == true) {
								oNearCorner++;
							} else {
								oNearICorner++;
							}
						}
						// Mobility counts legal moves only here and in the edge strips, which
						// together cover the 48 squares outside the central 4x4.
						if(gb.checkMove(this.color, board[i][j])) pMoves++;
						if(gb.checkMove(this.opp, board[i][j])) oMoves++;
					}
				}
				// Across the four passes ijrowsColumns is 0, 1, 6 and 7. Cells 2 to 5 of that row
				// and that column are scanned: outer lines count as center edges, inner lines as
				// near-side.
				for(int l = 2; l < 6; l++) {
					if(gb.getOccupation(board[ijrowsColumns][l]) == this.color) {
						if(ijrowsColumns == 0 || ijrowsColumns == 7) {
							pCenterEdges++;
						} else {
							pNearSide++;
						}
					}
					if(gb.getOccupation(board[ijrowsColumns][l]) == this.opp) {
						if(ijrowsColumns == 0 || ijrowsColumns == 7) {
							oCenterEdges++;
						} else {
							oNearSide++;
						}
					}
					if(gb.checkMove(this.color, board[ijrowsColumns][l])) pMoves++;
					if(gb.checkMove(this.opp, board[ijrowsColumns][l])) oMoves++;
					if(gb.getOccupation(board[l][ijrowsColumns]) == this.color) {
						if(ijrowsColumns == 0 || ijrowsColumns == 7) {
							pCenterEdges++;
						} else {
							pNearSide++;
						}
					}
					if(gb.getOccupation(board[l][ijrowsColumns]) == this.opp) {
						if(ijrowsColumns == 0 || ijrowsColumns == 7) {
							oCenterEdges++;
						} else {
							oNearSide++;
						}
					}
					if(gb.checkMove(this.color, board[l][ijrowsColumns])) pMoves++;
					if(gb.checkMove(this.opp, board[l][ijrowsColumns])) oMoves++;
				}
				// Sets up the next pass, so the corners are visited as (0,0), (0,7), (7,7), (7,0);
				// no case is needed after the last pass.
				switch(k) {
				case 0:
					jstart = 7;
					jincr = -1;
					ijrowsColumns = 1;
					break;
				case 1:
					istart = 7;
					iincr = -1;
					ijrowsColumns = 6;
					break;
				case 2:
					jstart = 0;
					jincr = 1;
					ijrowsColumns = 7;
					break;
				}
			}
		} catch(Throwable e) {}
		int mobility = pMoves - oMoves;
		// For example, holding corner (0,0) and (0,1) alone gives 3*1 + 2 = 5.
		int stability = 3*(pCorners - oCorners) + (pCenterEdges - oCenterEdges) + (pNearCorner - oNearCorner) - 2*(pNearICorner - oNearICorner) - (pNearSide - oNearSide);
		return mobility + stability;
	}
	
	private int finalValue(GameBoard gb) {
		// A tie counts as a loss, since w is -1 unless we have strictly more stones.
		int w = (gb.countStones(this.color) > gb.countStones(this.opp) ? 1 : -1);
		// For example, 40 stones against 24 gives 4032 + 16 = 4048, far beyond any score value can
		// produce.
		return w * 64*63 + (gb.countStones(this.color) - gb.countStones(this.opp));
	}
	
	/**
	 * A Throwable subclass, so it must be declared and cannot be confused with runtime errors.
	 */
	private class Timeout extends Throwable {
		private static final long serialVersionUID = 1L;
	}
}
