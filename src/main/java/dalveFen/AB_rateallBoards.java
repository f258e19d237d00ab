package dalveFen;

import dataAccess.DataReader;

import java.util.ArrayList;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.OutOfBoundsException;
import reversi.ReversiPlayer;
import reversi.Utils;

/**
 * Alpha-beta player with iterative deepening that scores leaf boards from per-move tables of stone
 * location and mobility ratings.
 */
public class AB_rateallBoards implements ReversiPlayer{

	int myColor;
	int BOARDSIZE;
	int freeFields;
	/**
	 * Sentinel for "no rating yet", compared against doubles; a real rating of exactly -12345
	 * would be read as unset.
	 */
	final int NOT_INITIALIZED = -12345;
	long timeLimit;
	long bestMoveCalculationTime;
	double timeToUse;
	boolean noTimeLeft;
	boolean playForWin=false;
	
	Coordinates[] corners = 
		{new Coordinates(1,1), new Coordinates(1,8),
		 new Coordinates(8,1), new Coordinates(8,8)};
	
	GameBoard actualBoard;

	//Random vs. Random:
	private static final String FILENAME_RANDOM_VS_RANDOM = "boardRatings_RandomPlayer_vs_RandomPlayer.txt";
	
	//DutyCalls vs. Random
	private static final String FILENAME_DUTYCALLS_VS_RANDOM = "boardRatings_DutyCalls_vs_RandomPlayer.txt";

	//Random vs. DutyCalls
	private static final String FILENAME_RANDOM_VS_DUTYCALLS = "boardRatings_RandomPlayer_vs_DutyCalls.txt";
		
	
	private DataReader dataReaderStonesGreenWins;
	private DataReader dataReaderStonesRedWins;
	private DataReader dataReaderMobility;

	ArrayList<double [][]> stoneRatingsGreenWins;
	ArrayList<double [][]> stoneRatingsRedWins;
	ArrayList<double [][]> mobilityRatings;


	public AB_rateallBoards(){
		dataReaderStonesGreenWins = new DataReader(8);
		dataReaderStonesRedWins = new DataReader(8);
		dataReaderMobility = new DataReader(8);

		stoneRatingsGreenWins = dataReaderStonesGreenWins.readRatingsFromFile(this.getClass(),"boardRatings/Random_vs_Random_stoneLocationRatingToZero_green_wins.txt");
		stoneRatingsRedWins = dataReaderStonesRedWins.readRatingsFromFile(this.getClass(),"boardRatings/Random_vs_Random_stoneLocationRatingToZero_red_wins.txt");

		mobilityRatings = dataReaderMobility.readRatingsFromFile(this.getClass(),"boardRatings/Random_vs_Random_mobilityRating_green_wins.txt");		
	}

	
	@Override
	/**
	 * Initialize the player
	 * 
	 * @param myColor The player's color
	 * @param timeLimit How much time do we have to calculate a move (in milliseconds)
	 */
	public void initialize(int myColor, long timeLimit)
	{
		this.myColor = myColor;
		this.timeLimit = timeLimit;
		// The search throws once 99.9% of the limit has passed, e.g. after 4995 ms of a 5000 ms
		// limit.
		this.timeToUse = 0.999d;
		this.noTimeLeft = false;
	}
	
	@Override
	/**
	 * Find a move for the current player and return it
	 *
	 * @param gb
	 *            Current state of the board.
	 * @return The coordinates of the field selected by this player (return
	 *         null if the player cannot move)
	 */
	public Coordinates nextMove(GameBoard gb)
	{
		actualBoard = gb;
		long startTime = System.currentTimeMillis();		
		BOARDSIZE = gb.getSize();

		freeFields = 0;

		/*
		 * counting the free fields in order to see whether the bestMove-algorithm 
		 * can go all the way deep or we need to use time restrictions.
		 */
		for (int y=1;y<=BOARDSIZE;y++){
			for (int x=1;x<=BOARDSIZE;x++){
				try {
					if (gb.getOccupation(new Coordinates(y,x))==0) freeFields++;
				} catch (OutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}

		//corners are valued high, if they are available, return them as a nextMove
		if(freeFields>15)
			for(int i=0;i<4;i++){
				// Corners are taken without any search while more than 15 fields are free.
				if(gb.checkMove(myColor, corners[i])){
					return corners[i];
				}
			}

		if (gb.isMoveAvailable(myColor)) {						
			/*
			 * finds the best move
			 */
			Coordinates bestMove = findBestMove(gb.clone(), startTime);
			bestMoveCalculationTime = System.currentTimeMillis() - startTime;
			return bestMove;
		}
		
		return null;
	}

	/**
	 * 
	 * This function is a wrapper for the recursive findRating-function.
	 * 
	 * using iterative deepening, find for each depth the best move 
	 * (ab-window cost cutting)
	 * 
	 * ALGORITHMUS MIT AB-PRUNING
	 */
	private Coordinates findBestMove(GameBoard board, long startTime){

		double currentDepthBestRating = NOT_INITIALIZED;
		double bestRating = NOT_INITIALIZED;
		int depth = 1;
		Coordinates currentDepthBestCoordinates= new Coordinates(-1, -1);
		Coordinates bestCoordinates = new Coordinates(-1, -1);
		try{
			// Deepening ends normally only when depth passes freeFields; before that it ends
			// through the time-limit exception from findRating.
			while(depth<=freeFields || bestCoordinates.getCol()== -1){
				currentDepthBestRating = NOT_INITIALIZED;
				currentDepthBestCoordinates = new Coordinates(-1, -1);

				/*
				 * for every depth, test every move to get a
				 * rating and determine the higher one
				 */
				for (int y=1;y<=board.getSize();y++)
					for (int x=1;x<=board.getSize();x++){
						Coordinates currentCoordinates= new Coordinates(y, x);
						if (board.checkMove(myColor, currentCoordinates)) {
							// The root move already uses one ply, hence depth-1; the running best
							// at this depth is the pruning bound.
							double currentRating = findRating(board.clone(), currentCoordinates, depth-1, myColor, currentDepthBestRating, startTime,0);
							if(currentDepthBestRating==NOT_INITIALIZED
									||	currentRating>currentDepthBestRating){
								currentDepthBestRating = currentRating;
								currentDepthBestCoordinates = currentCoordinates;
							}
						}			
					}
				/*
				 * save best rating and continue
				 * if possible
				 */
				bestRating = currentDepthBestRating;
				// Once one depth has completed, a later depth cut off by the timeout does not
				// change the result.
				bestCoordinates = currentDepthBestCoordinates;
				depth++;

				if (depth==freeFields) playForWin=true;
			}

			return bestCoordinates;

		}catch(Exception e){
			// findRating checks the time only above depth 0, so depth 1 completes without a check;
			// this branch runs only if even depth 1 failed, and falls back to its partial best or
			// the first legal move.
			if(bestCoordinates.getCol()== -1){
				//Benutze aktuellster
				//(in currentDepthX abgespeichert)
				if(currentDepthBestCoordinates.getCol()== -1){
					//oder irgendein (!!gültiger) Zug
					for (int y=1;y<=board.getSize();y++)
						for (int x=1;x<=board.getSize();x++){
							if(board.checkMove(myColor, new Coordinates(y, x))){
								return new Coordinates(y, x);
							}
						}
				}else{
					//sonst zumindest den letzten Besten
					bestCoordinates = currentDepthBestCoordinates;
				}
			}
		}
		return bestCoordinates;
	}


	/**
	 * finds the rating of a given move recursively
	 * 
	 * @param (GameBoard) board
	 * @param (Coordinates) move - the move to be rated
	 * @param (int) depth - the depth up to which you want to get a rating
	 * @param (int) player - the player who does the current move
	 * 
	 * @param (double) referenceRating - for AB prunining
	 * 
	 * @throws Exception - if run into time limit
	 * 
	 * @return the best possible rating for the current move within 
	 * 			the time limit left
	 */
	private double findRating(GameBoard board , Coordinates move, int depth, int player, double referenceRating, long startTime, double ratingsum)
			throws Exception{	
		double lastBestRating = NOT_INITIALIZED;
		GameBoard oldBoard = board.clone();
		//do move
		board.makeMove(player, move);

		/*
		 * if the depth limit is reached or the board is full
		 */
		if(depth <=0 || board.isFull()){
			return rating(board, oldBoard, player, ratingsum);
		}else{
			/*
			 * if not, find the rating for the other player's stone.
			 * Which means rating with next depth (depth-1) up to
			 * depth 0 ...
			 */
			// The path sum handed to every reply, or to the pass below.
			double pathSum = ratingsum+rating(board, oldBoard, player, 0);
			for (int y=1;y<=BOARDSIZE;y++){
				for (int x=1;x<=BOARDSIZE;x++){
					if(board.checkMove(Utils.other(player), new Coordinates(y, x))){
						// Checked before each reply is searched; the exception unwinds to
						// findBestMove.
						if(!((System.currentTimeMillis() - startTime) < (timeToUse*timeLimit))){
							/*
							 * TIME LIMIT REACHED
							 */
							throw new Exception("no time for calculation left!");
						}
						double currentRating = findRating(board.clone(), new Coordinates(y, x), depth-1, Utils.other(player), lastBestRating, startTime, pathSum);
						/*
						 * find the rating for the other player (the higher the 
						 * better for him)
						 */

						if(player == myColor){
							//Gegner will abschneiden
							if(lastBestRating==NOT_INITIALIZED) 
								lastBestRating = currentRating;
							else{
								// After my move the opponent replies, so the minimum counts; once
								// it falls to the parent's bound, the remaining replies cannot
								// change the parent's choice.
								lastBestRating = Math.min(currentRating, lastBestRating);
								if(referenceRating!=NOT_INITIALIZED && lastBestRating <= referenceRating){
									//AB pruning
									return lastBestRating;
								}
							}	
						}else{
							//Ich will abschneiden
							if(lastBestRating==NOT_INITIALIZED) lastBestRating = currentRating;
							else{
								lastBestRating =  Math.max(currentRating, lastBestRating);
								if(referenceRating!=NOT_INITIALIZED && lastBestRating >= referenceRating)
									//AB pruning
									return lastBestRating;
							}
							
						}
					}
				}
			}
			/*
			 * if for current rating Nil was returned, the other player has to pass
			 * set current Rating immediately to previousRating. Meaning: re-run the next depth 
			 * to notify that this player has to move AGAIN
			 */
			if(lastBestRating==NOT_INITIALIZED){
				// No reply exists, so the opponent passes with a null move and player moves again
				// one level down; depth still drops each time, so repeated passes end.
				if(!((System.currentTimeMillis() - startTime) < (timeToUse*timeLimit))){
					/*
					 * TIME LIMIT REACHED
					 */
					throw new Exception("no time left!");
				}
				lastBestRating = findRating(board.clone(), null, depth-1, Utils.other(player), lastBestRating, startTime, pathSum);
			}
		}
		return lastBestRating;
	}


	private double rating(GameBoard currentBoard, GameBoard previousBoard, int whoDidLastMove, double ratingsum){

		//Get the sum of boardRatings of stone placement and mobility for the current player
		double rating = 0;

		double [][] currentStoneRating;
		
		// Stones placed since the four-stone start, e.g. 10 stones give table 6; every reachable
		// index needs a table entry.
		int moveNumber = currentBoard.countStones(1) + currentBoard.countStones(2) -4;

		if(myColor == 1){ //Red player
			currentStoneRating = stoneRatingsRedWins.get(moveNumber);
		} else{ //Green player
			currentStoneRating = stoneRatingsGreenWins.get(moveNumber);
		}

		double [][] currentMobilityRating = mobilityRatings.get(moveNumber);

		try {
			for(int x=0; x< BOARDSIZE; x++){
				for(int y=0; y<BOARDSIZE; y++){
					// Tables are indexed [x][y] with x as column, while Coordinates take row then
					// column from 1.
					int currentOccupation = currentBoard.getOccupation(new Coordinates(y+1, x+1));
					if (currentOccupation == myColor){
						// The division makes a per-stone average; the count is at least 1 because
						// this field holds that colour.
						rating += currentStoneRating[x][y] / currentBoard.countStones(myColor);
					}
					else if (currentOccupation == 3 - myColor){
						rating -= currentStoneRating[x][y] / currentBoard.countStones(3 - myColor);
					}

					//track mobility of opponent
					if (currentBoard.checkMove(3 - myColor, new Coordinates(y+1, x+1))){
						rating -= currentMobilityRating[x][y];
					}

				}
			}
		} catch (OutOfBoundsException e) {
			e.printStackTrace();
		}

		rating+=ratingsum;
		return rating;
	}
}
