/*
 * Holds the record of one game in public fields: the players, the start position, the timeout, the
 * date, the winner, the move and rating strings, disc counts, exception details, and Elo values
 * before and after the game. The four constructors each fill a different subset of these fields.
 * Any field a constructor skips keeps Java's default of zero, false or null, so callers set the
 * rest directly.
 */
package reversi;

import java.sql.Timestamp;

public class GameContainer
{

    public int id;
    public int player1_id;
    public int player2_id;
    public int start_pos_id;
    public boolean othello_start_pos;
    public int human_player;
    public long timeout;
    public Timestamp date;
    public int winner;
    public String moves;
    public String ratings;
    public int nr_discs_player2;
    public int nr_discs_player1;
    public int exception_id;
    public int exception_PlayerNr;
    public String exception_Description;
    public int player1_elo_old;
    public int player2_elo_old;
    public int player1_elo_new;
    public int player2_elo_new;
    public int nrGamesPlayed;

    /**
     * Fills every field except exception_Description and nrGamesPlayed. The disc counts cross
     * over: nr_disks_white goes to nr_discs_player2 and nr_disks_black goes to nr_discs_player1.
     */
    public GameContainer(int id, int player1_id, int player2_id, int start_pos_id, boolean othello_start_pos, int human_player, long timeout, Timestamp date, int winner, String moves, String ratings, int nr_disks_white, int nr_disks_black, int exeption_id, int exeption_PlayerNr, int player1_elo_old, int player2_elo_old, int player1_elo_new, int player2_elo_new)
    {
        this.id = id;
        this.player1_id = player1_id;
        this.player2_id = player2_id;
        this.date = date;
        this.timeout = timeout;
        this.winner = winner;
        this.moves = moves;
        this.ratings = ratings;
        this.nr_discs_player2 = nr_disks_white;
        this.exception_PlayerNr = exeption_PlayerNr;
        this.exception_id = exeption_id;
        this.start_pos_id = start_pos_id;
        this.othello_start_pos = othello_start_pos;
        this.human_player = human_player;
        this.nr_discs_player1 = nr_disks_black; 
        this.player1_elo_old = player1_elo_old;
        this.player2_elo_old = player2_elo_old;
        this.player1_elo_new = player1_elo_new;
        this.player2_elo_new = player2_elo_new;
    }

    /**
     * Sets only the two player ids, so timeout, start position and all result fields stay at zero,
     * false or null.
     */
    public GameContainer(int player1_id, int player2_id)
    {
        this.player1_id = player1_id;
        this.player2_id = player2_id;
    }

    public GameContainer(int player1_id, int player2_id, long timeout, int start_pos_id)
    {
        this.player1_id = player1_id;
        this.player2_id = player2_id;
        this.timeout = timeout;
        this.start_pos_id = start_pos_id;
    }

    /**
     * Same as the four-argument form, plus the start-position flag and the human player number.
     */
    public GameContainer(int player1_id, int player2_id, long timeout, int start_pos_id, boolean othello_start_pos, int human_player)
    {
        this.player1_id = player1_id;
        this.player2_id = player2_id;
        this.timeout = timeout;
        this.start_pos_id = start_pos_id;
        this.othello_start_pos = othello_start_pos;
        this.human_player = human_player;
    }
}
