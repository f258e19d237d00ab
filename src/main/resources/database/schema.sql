-- Tournament database of the Reversi arena (MySQL or MariaDB).
-- games: one row per game, its columns are the fields of reversi.GameContainer.
-- A game is alive, and takes moves, while its date is NULL; finalizeGame sets the date.
CREATE TABLE IF NOT EXISTS games (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  player1_id INT NOT NULL DEFAULT 0,
  player2_id INT NOT NULL DEFAULT 0,
  start_pos_id INT NOT NULL DEFAULT 0,
  othello_start_pos BOOLEAN NOT NULL DEFAULT FALSE,
  human_player INT NOT NULL DEFAULT 0,
  timeout BIGINT NOT NULL DEFAULT 0,
  date TIMESTAMP NULL DEFAULT NULL,
  -- 1 or 2, 0 for a tie
  winner INT NOT NULL DEFAULT 0,
  -- move strings such as "d3c5", and one rating from -64 (green) to 64 (red) per move, "12,"
  moves TEXT,
  ratings TEXT,
  nr_discs_player2 INT NOT NULL DEFAULT 0,
  nr_discs_player1 INT NOT NULL DEFAULT 0,
  -- 0 regular finish; 1 illegal move, 2 exception thrown, 3 time limit exceeded by exception_PlayerNr
  exception_id INT NOT NULL DEFAULT 0,
  exception_PlayerNr INT NOT NULL DEFAULT 0,
  exception_Description VARCHAR(255),
  player1_elo_old INT NOT NULL DEFAULT 0,
  player2_elo_old INT NOT NULL DEFAULT 0,
  player1_elo_new INT NOT NULL DEFAULT 0,
  player2_elo_new INT NOT NULL DEFAULT 0,
  nrGamesPlayed INT NOT NULL DEFAULT 0
);

-- finished games waiting for the tournament's next step
CREATE TABLE IF NOT EXISTS next_queue (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  game_id INT NOT NULL,
  FOREIGN KEY (game_id) REFERENCES games (id)
);
