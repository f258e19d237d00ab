/*
 * Declares how a game's moves, an irregular finish and the final result are stored.
 */
package reversi;

import rater.Rating;

public interface DataBase {

    void updateGame(int gameID, Coordinates move, Rating rating) throws Exception;

    void updateGame(int gameID, IrregularFinishException e, int playerNr) throws Exception;

    void finalizeGame(int gameID, GameBoard gb) throws Exception;
}
