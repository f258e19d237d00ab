package reversi;

import rater.Rating;

/**
 * Package-private base for a game display; init and animateMove are package-private as well, so
 * only classes in package reversi can implement or call them.
 */
abstract class Visualization {
    /**
     * passes the reference of the arena to the UI class
     */
    abstract void init(Arena arena);

    /**
     * animates the next move on the UI with the given boardRatings
     */
    abstract void animateMove(GameBoard board, Coordinates move, int player, int[][] moveRatings, Rating rating);

    /**
     * shows the available moves on the UI's board
     */
    public abstract void showPossibleMoves(GameBoard gb, int myNumber);

    /**
     * sets the first info-text displayed on the UI
     */
    public abstract void setInfoLine(String validity);

    /**
     * sets the second info-text displayed on the UI
     */
    public abstract void setInfoLine2(String validity);

    /**
     * sets the status-text displayed on the UI
     */
    public abstract void setStatusLine(String string);

    /**
     * make the UI visible
     */
    public abstract void setVisible(boolean b);

    /**
     * dispose all UI components
     */
    public abstract void dispose();

    /**
     * update the UI
     */
    public abstract void update(GameBoard gb, Rating rating);
}
