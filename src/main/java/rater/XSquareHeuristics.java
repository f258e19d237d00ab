package rater;

import reversi.Coordinates;
import reversi.OutOfBoundsException;
import reversi.Utils;

public class XSquareHeuristics extends Heuristics{
	
	/**
	 * Entry i of this array, cornerCoordinates and xSquareNames all refer to the same corner, so
	 * the three must keep the same order. Coordinates are 1-based row, column on an 8x8 board.
	 */
	private static final Coordinates[] xSquareCoordinates = {new Coordinates(2, 2), new Coordinates(2, 7), new Coordinates(7, 2), new Coordinates(7, 7)};
	private static final Coordinates[] cornerCoordinates = {new Coordinates(1, 1), new Coordinates(1, 8), new Coordinates(8, 1), new Coordinates(8, 8)};
	private static final String[] xSquareNames = {"top left", "top right", "bottom left", "bottom right"};

	@Override
	protected final String getTitle() {
		return "X-Squares";
	}

	@Override
	protected final String getTheory() {
		return "X-Squares are the squares diagonal to corners. Having a stone on an X-Square\ncould lead to the opponent capturing the corresponding corner.";
	}

	@Override
	protected final int getThreshold() {
		return 1;
	}

	@Override
	protected String getExplanation(GameBoardPrinter playerBoard,
			GameBoardPrinter bestBoard) {
		// Returns an empty string when no x-square differs between the two boards.
		StringBuffer out = new StringBuffer();
		for(int i=0; i<xSquareCoordinates.length; i++){
			try {
				final int playerOccupation = playerBoard.gb.getOccupation(xSquareCoordinates[i]);
				final int bestOccupation = bestBoard.gb.getOccupation(xSquareCoordinates[i]);
				// Reports either an x-square the player took that the best move avoided, or one
				// the best move would have left to the opponent.
				if(playerOccupation == player && bestOccupation != player){
					out.append(String.format("%s has occupied the %s x-square.\n", Utils.toString(player), xSquareNames[i]));
				} else if(bestOccupation == Utils.other(player) && playerOccupation != Utils.other(player)){
					out.append(String.format("%s could have forced the opponent to occupy the %s x-square.\n", Utils.toString(player), xSquareNames[i]));
				}
			} catch (OutOfBoundsException e) {
				// All coordinates are fixed and in range, so this exception shouldn't be thrown
				e.printStackTrace();
			}
		}
		return out.toString();
	}

	@Override
	protected int getScore(GameBoardPrinter board, int player) {
		int count = 0;
		try {
			for(int i=0; i<xSquareCoordinates.length; i++){
				Coordinates xSquare = xSquareCoordinates[i]; 
				Coordinates corner = cornerCoordinates[i];
				// Only x-squares whose corner is still empty count: -1 for each own stone and +1
				// for each opponent stone, so the score lies in -4..4.
				if(board.gb.getOccupation(corner) == 0){//That corner is not yet secured
					if(board.gb.getOccupation(xSquare) == player)	//and you occupy it
						count--;									//which is bad!
					else if(board.gb.getOccupation(xSquare) == Utils.other(player))	//if instead your opponent occupies it
						count++;												//that's good for us
				}
				
			}
		} catch (OutOfBoundsException e) {
			// All coordinates are fixed and in range, so this exception shouldn't be thrown
			e.printStackTrace();
		}
		return count;
	}

}
