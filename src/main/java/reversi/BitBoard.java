package reversi;

/**
 * Reversi board stored as two 64-bit bitboards.
 */
public class BitBoard implements GameBoard {

    /**
     * A bitboard is 64 bits = 2^3 x 2^3. The board is indexed as follows:
     * (0,0) (0,1) (0,2) ...
     * (1,0)
     * (2,0)
     */
    private static final int SIZE = 8;

    /**
     * bitboard of red stones (player 1)
     */
    private long gbRed;

    /**
     * bitboard of green stones (player 2)
     */
    private long gbGreen;

    /**
     * number of red and green stones, respectively
     */
    private int redStones;
    private int greenStones;

    /**
     * Index offsets: +1 is one column east, +8 one row south.
     */
    private static final int moveE = 1;
    private static final int moveS = 8;
    private static final int moveW = -1;
    private static final int moveN = -8;
    private static final int moveSW = 7;
    private static final int moveNW = -9;
    private static final int moveNE = -7;
    private static final int moveSE = 9;

    // Masks clear the bits that wrapped around a board edge after a shift
    private static final long moveMaskE = ~0x0101010101010101L;
    private static final long moveMaskW = 0x7F7F7F7F7F7F7F7FL;
    private static final long moveMaskS = 0xFFFFFFFFFFFFFFFFL;
    private static final long moveMaskN = 0x00FFFFFFFFFFFFFFL;
    private static final long moveMaskSW = 0x7F7F7F7F7F7F7F7FL;
    private static final long moveMaskNW = 0x007F7F7F7F7F7F7FL;
    private static final long moveMaskNE = 0x00FEFEFEFEFEFEFEL;
    private static final long moveMaskSE = ~0x0101010101010101L;

    // Directions in the order <N,NE,E,SE,S,SW,W,NW>
    private final static int moveDir[] = {moveN, moveNE, moveE, moveSE, moveS, moveSW, moveW, moveNW};
    /**
     * Must stay in the same order as moveDir; moveBoard pairs the two by index.
     */
    private final static long moveMask[] = {moveMaskN, moveMaskNE, moveMaskE, moveMaskSE,
            moveMaskS, moveMaskSW, moveMaskW, moveMaskNW};

    /**
     * Caches per player (0 red, 1 green); a null legalMoves entry means not yet computed for the
     * current stones. legalMovesDir is refilled together with legalMoves and is read by makeMove
     * to find flip directions.
     */
    private long[][] legalMovesDir = {new long[8], new long[8]};
    private Long[] legalMoves = new Long[2];


    @Override
    public GameBoard clone() {
        return new BitBoard(this);
    }

    /**
     * Creates a new BitBoard, not in Othello standard position but just with 4 stones in the middle
     */
    public BitBoard() {
        initBoard();
    }

    public BitBoard(GameBoard gb) {
        updateBoard(gb);
    }

    public BitBoard(BitBoard gb) {
        updateBoard(gb);
    }

    public BitBoard(long gbRed, long gbGreen) {
        updateBoard(gbRed, gbGreen);
    }

    /**
     * Creates BitBoard in either Othello standard position, or just 4 stones in middle
     *
     * @param othelloStartPosition true for Othello, false for central 4 stones
     */
    public BitBoard(boolean othelloStartPosition) {
        if (othelloStartPosition) {
            initOthelloBoard();
        } else
            initBoard();
    }

    /**
     * Board with central 4 stones
     */
    private void initBoard() {
        gbRed = 0x0000000000000000L;
        gbGreen = 0x0000000000000000L;
        setOccupation(27, 1);
        setOccupation(35, 2);
        setOccupation(28, 1);
        setOccupation(36, 2);
        redStones = 2;
        greenStones = 2;
    }

    /**
     * Board in Othello standard position
     */
    private void initOthelloBoard() {
        gbRed = 0x0000000000000000L;
        gbGreen = 0x0000000000000000L;
        setOccupation(getIndex(4, 4), 2);
        setOccupation(getIndex(5, 4), 1);
        setOccupation(getIndex(4, 5), 1);
        setOccupation(getIndex(5, 5), 2);
        redStones = 2;
        greenStones = 2;
    }

    /**
     * Counts come from the source's countStones, not from recounting the copied fields.
     * legalMovesDir is left as is; it is refilled when the nulled cache is next read.
     */
    public void updateBoard(GameBoard gb) {
        try {
            for (int x = 1; x <= getSize(); x++) {
                for (int y = 1; y <= getSize(); y++) {
                    Coordinates c = new Coordinates(x, y);
                    int color = gb.getOccupation(c);
                    setOccupation(x, y, color);
                }
            }
            redStones = gb.countStones(1);
            greenStones = gb.countStones(2);
            legalMoves[0] = null;
            legalMoves[1] = null;
        } catch (OutOfBoundsException e) {
            System.err.println("BitBoard.updateBoard: internal error");
            e.printStackTrace();
        }
    }

    public void updateBoard(BitBoard gb) {
        gbRed = gb.gbRed;
        gbGreen = gb.gbGreen;
        redStones = gb.redStones;
        greenStones = gb.greenStones;
        // Long values are immutable, so copy and source can share the cached entries.
        legalMoves[0] = gb.legalMoves[0];
        legalMoves[1] = gb.legalMoves[1];
        for (int player = 0; player < 2; player++) {
            for (int dir = 0; dir < 8; dir++) {
                legalMovesDir[player][dir] = gb.legalMovesDir[player][dir];
            }
        }
    }

    public void updateBoard(long gbRed, long gbGreen) {
        this.gbRed = gbRed;
        this.gbGreen = gbGreen;
        redStones = Long.bitCount(gbRed);
        greenStones = Long.bitCount(gbGreen);
        legalMoves[0] = null;
        legalMoves[1] = null;
    }

    /**
     * To identify which field.
     *
     * @return the dimension
     */
    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public boolean validCoordinates(Coordinates c) {
        // Both axes share the range 1..8, so the argument order does not change the result.
        if (c != null && validCoordinates(c.getCol(), c.getRow()))
            return true;
        else
            return false;
    }

    private boolean validCoordinates(int x, int y) {
        if (x > 0 && x <= SIZE && y > 0 && y <= SIZE)
            return true;
        else
            return false;
    }

    @Override
    public int getOccupation(Coordinates c) throws OutOfBoundsException {
        if (validCoordinates(c))
            return getOccupation(getIndex(c));
        else
            throw new OutOfBoundsException(c.toString(), c);
    }

    /**
     * Expects row and col in 1..8; no range check is done here.
     */
    public int getOccupation(int row, int col) {
        return getOccupation(getIndex(row, col));
    }

    private int getOccupation(int index) {
        // setOccupation keeps the two boards disjoint, so at most one of these tests matches.
        if ((gbRed & (1L << index)) != 0)
            return 1;  // Red
        if ((gbGreen & (1L << index)) != 0)
            return 2;  // Green
        return 0;  // Empty
    }

    /**
     * Changes occupancy. Does not adjust redStones and greenStones.
     */
    private void setOccupation(int row, int column, int player) {
        setOccupation(getIndex(row, column), player);
    }

    /**
     * Changes occupancy. Does not adjust redStones and greenStones.
     */
    private void setOccupation(int index, int player) {
        // Setting one colour always clears the other, so gbRed and gbGreen never share a bit.
        long mask = 1L << index;
        long maskInverted = ~mask;
        if (player == 1) {
            gbRed |= mask;
            gbGreen &= maskInverted;
        } else if (player == 2) {
            gbRed &= maskInverted;
            gbGreen |= mask;
        } else {  // Empty
            gbRed &= maskInverted;
            gbGreen &= maskInverted;
        }
    }

    /**
     * Converts row, column to bitboard indexing
     */
    private int getIndex(int row, int column) {
        // Equals 8*row + column - 9: (1,1) gives 0, (4,5) gives 28, (8,8) gives 63.
        return (row << 3) + column - 9;
    }

    /**
     * Coordinates to bitboard index conversion
     */
    private int getIndex(Coordinates c) {
        return getIndex(c.getRow(), c.getCol());
    }

    /**
     * @return true, if all fields are occupied, false otherwise
     */
    @Override
    public boolean isFull() {
        // The board is full when the stone counts add up to the number of fields.
        if ((redStones + greenStones) == SIZE * SIZE)
            return true;
        else
            return false;
    }

    @Override
    public boolean isMoveAvailable(int player) {
        if (getLegalMoves(player) != 0)
            return true;
        else
            return false;
    }

    /**
     * Check if the move is legal for the respective player.
     *
     * @param player
     *            has to be either 1 (red) or 2 (green)
     * @param c
     *            to check validity; null stands for passing
     * @return true if the move is legal, false otherwise. Passing is legal
     *         only if the player has no move available.
     */
    @Override
    public boolean checkMove(int player, Coordinates c) {
        // Null means passing, which is legal only when the player has no move.
        if (c == null) return (!isMoveAvailable(player));
        long legal = getLegalMoves(player);
        int index = getIndex(c);
        if ((legal & (1L << index)) != 0)
            return true;
        else
            return false;
    }

    /**
     * Returns long with 1s corresponding to legal moves of player
     *
     * @param player
     * @return
     */
    public long getLegalMoves(int player) {
        // Player number to index
        if (player == 1) {  // Red
            // Computed lazily; any change of stones resets the entry to null.
            if (legalMoves[0] == null) {
                updateLegalMoves(gbRed, gbGreen, 0);
            }
            return legalMoves[0];
        } else if (player == 2) {  // Green
            if (legalMoves[1] == null)
                updateLegalMoves(gbGreen, gbRed, 1);
            return legalMoves[1];
        } else {
            throw new IllegalArgumentException("unknown player color: " + player);
        }
    }

    @Override
    public int mobility(int player) {
        return Long.bitCount(getLegalMoves(player));
    }

    /**
     * Gets, combines all directions for legal moves of one color onto
     * legalMoves array.
     *
     * @param gbAttack
     * @param gbDefend
     * @param playerIndex Red is index 0 and Green is index 1.
     */
    public void updateLegalMoves(long gbAttack, long gbDefend, int playerIndex) {
        // Also refreshes legalMovesDir for this player, which makeMove needs.
        legalMoves[playerIndex] = 0L;
        for (int direction = 0; direction < 8; direction++) {
            legalMovesDir[playerIndex][direction] = getLegalInDirection(gbAttack, gbDefend, direction);
            legalMoves[playerIndex] |= legalMovesDir[playerIndex][direction];
        }
    }

    /**
     * Returns a bitboard with all legal moves in the given direction for
     * the player owning gbAttack against the stones in gbDefend.
     * <p>
     * Starting from the empty fields next to an opponent stone, both boards
     * are shifted step by step; an empty field is legal once a run of
     * opponent stones is closed by an own stone.
     *
     * @param gbAttack
     * @param gbDefend
     * @param direction
     * @return
     */
    public long getLegalInDirection(long gbAttack, long gbDefend, int direction) {
        long gbLegal = 0x0000000000000000L;
        // Shifting both boards by a direction and masking pot with the shifted opponents leaves
        // empty fields whose neighbour against that direction is an opponent. A move found under
        // direction i therefore flips toward -moveDir[i]. Example for W: empty (1,1), green (1,2),
        // red (1,3) make (1,1) legal for red, flipping eastward.
        long gbPot = ~(gbAttack | gbDefend);
        gbAttack = moveBoard(gbAttack, direction);
        gbDefend = moveBoard(gbDefend, direction);
        gbPot &= gbDefend;   // gbPot now contains empty fields next to an opponent stone
        // An enclosed run holds at most SIZE-2 = 6 opponent stones, so six further shifts suffice.
        for (int i = 0; gbPot != 0L && i < SIZE - 2; i++) {
            gbAttack = moveBoard(gbAttack, direction);
            gbDefend = moveBoard(gbDefend, direction);
            gbLegal |= (gbPot & gbAttack);
            gbPot &= gbDefend;
            if (gbPot == 0L) break;
        }
        return gbLegal;
    }

    /**
     * Move board in specified direction
     *
     * @param board
     * @return
     */
    public long moveBoard(long board, int directionIndex) {
        int amount = moveDir[directionIndex];
        if (amount >= 0) {
            // Negative offsets use >>> so the sign bit never fills in from the left.
            return (board << amount) & moveMask[directionIndex];
        } else {
            return (board >>> (-amount)) & moveMask[directionIndex];
        }
    }

    /**
     * Puts a stone on the position indicated by the coordinates and flips the
     * enclosed stones. Null coordinates mean passing and change nothing. If the
     * move is illegal an exception will be thrown.
     *
     * @param player
     * @param c
     */
    @Override
    public void makeMove(int player, Coordinates c) {
        if (player == 2 || player == 1) {
            // Passing returns before any check and keeps the cached legal moves.
            if (c == null) return;
            if (checkMove(player, c)) {
                int fieldIndex = getIndex(c);
                // The new stone goes down first; each flip walk starts next to it and stops at the
                // first non-opponent field.
                setOccupation(fieldIndex, player);

                // get color index of the moving player
                int playerIndex;
                if (player == 1) {
                    playerIndex = 0;
                } else {
                    playerIndex = 1;
                }

                // Calculate number of flips, color them
                int turned = 0;
                long fieldIndexMask = (1L << fieldIndex);
                for (int i = 0; i < 8; i++) {
                    // Valid only because checkMove just filled legalMovesDir for this position; a
                    // bit set here guarantees the walk ends on an own stone inside the board.
                    if ((legalMovesDir[playerIndex][i] & fieldIndexMask) != 0) {
                        turned += flip(player, fieldIndex, -moveDir[i]);
                    }
                }

                // Add or subtract flipped stones to/from count
                if (player == 1) {
                    // With 3 stones flipped the mover gains 4 (flips plus the placed stone) and
                    // the opponent loses 3.
                    redStones += (turned + 1);
                    greenStones -= turned;
                } else {
                    greenStones += (turned + 1);
                    redStones -= turned;
                }

                // Invalidate cached legal moves
                legalMoves[0] = null;
                legalMoves[1] = null;
            } else {
                throw new IllegalArgumentException(String.format("Player %s cannot play at Coordinates %s\n%s", Utils.toString(player), c.toMoveString(), this.toString()));
            }
        } else throw new IllegalArgumentException("unknown player color: " + player);
    }

    /**
     * Flip stones in specified direction from gb.  Returns number of pieces flipped.
     *
     * @param player
     * @param startIndex
     * @param direction
     * @return
     */
    private int flip(int player, int startIndex, int direction) {
        int other = Utils.other(player);
        int index = startIndex + direction;
        int cnt = 0;
        while (getOccupation(index) == other) {
            setOccupation(index, player);
            index += direction;
            cnt++;
        }
        return cnt;
    }

    /**
     * @param player
     * @return the count of stones for the respective player
     */
    @Override
    public int countStones(int player) {
        if (player == 1) {
            return redStones;
        } else if (player == 2) {
            return greenStones;
        } else if (player == 0) {
            // Player 0 means empty fields.
            return SIZE * SIZE - redStones - greenStones;
        } else throw new IllegalArgumentException("unknown player color: " + player);
    }

    /**
     * Prints the board row by row, with columns a to h and rows 1 to 8.
     *
     * @return string rep of board
     */
    @Override
    public String toString() {
        // Rows are numbered 1 to 8 down the left, columns a to h across the top.
        StringBuffer out = new StringBuffer(" |a|b|c|d|e|f|g|h|\n");
        for (int i = 1; i <= SIZE; i++) {
            out.append(i);
            for (int j = 1; j <= SIZE; j++) {
                if (getOccupation(getIndex(i, j)) == 1) {
                    out.append("|r");
                } else if (getOccupation(getIndex(i, j)) == 2) {
                    out.append("|g");
                } else {
                    out.append("| ");
                }
            }
            out.append("\n");
        }
        out.append("\n");
        return out.toString();
    }
}
