/*
 * Records a running game in a MySQL-backed store, with the constructor connecting and loading the
 * game record that the later calls change. Each move appends to the record's move and rating
 * strings and writes both back. An irregular finish stores the exception id and the player, and
 * finalizeGame derives the winner and disc counts before saving stats and queuing the game.
 */
package reversi;

import database.MySQL;

import java.sql.SQLException;
import java.sql.Timestamp;

import rater.Rating;

public class  DatabaseHandler implements DataBase {

   MySQL db;
   GameContainer game;

    public DatabaseHandler(int game_id, String url , String username, String password) throws SQLException {
        this.db=new MySQL(url,username,password);
        db.connect();
        this.game=db.getGame(game_id);
    }

    @Override
    public void updateGame(int gameID, Coordinates move, Rating rating) throws SQLException {
        if(!db.gameIsAlive(gameID))throw new SQLException("Game is not alive Anymore!");//check if game is still alive
        String moveString = move.toMoveString();

        game.moves += moveString;
        // Maps the red share to a signed value: a frac of 0.75 gives 32, 0.5 gives 0 and all red
        // gives 64.
        int r = (int) ((rating.getFrac() - 0.5) * 128);

        game.ratings += r+",";

        db.updateGame(gameID,game.moves,game.ratings);
        System.out.println("Databse successfuly updated with move: "+moveString);
    }

    @Override
    public void updateGame(int gameID, IrregularFinishException e, int player_Nr) throws SQLException {
        game.exception_id=e.exception_id;
        game.exception_PlayerNr=player_Nr;
        db.updateGame(gameID,player_Nr,e.exception_id);
        System.out.println("Databse successfuly updated with Exeption: "+e.exception_id);
    }

    @Override
    public void finalizeGame(int gameID, GameBoard gb) throws SQLException {
        game.date=new Timestamp(System.currentTimeMillis());
        // With exception_id 0 the winner comes from the disc counts; otherwise the player recorded
        // with the exception loses 0 to 64.
        if(game.exception_id==0){
            game.nr_discs_player1=gb.countStones(1);
            game.nr_discs_player2=gb.countStones(2);
            if(game.nr_discs_player2>game.nr_discs_player1)game.winner=2;
            if(game.nr_discs_player2<game.nr_discs_player1)game.winner=1;
            if(game.nr_discs_player2==game.nr_discs_player1)game.winner=0;
        }
        else {
            if(game.exception_PlayerNr==1){
                game.winner=2;
                game.nr_discs_player2=64;
                game.nr_discs_player1=0;
            }
            if(game.exception_PlayerNr==2){
                game.winner=1;
                game.nr_discs_player2=0;
                game.nr_discs_player1=64;
            }
        }
        db.updateGameWithGameStats(game);
        db.addGameToNextQueue(game.id);
    }
}
