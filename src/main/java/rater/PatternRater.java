package rater;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.OutOfBoundsException;
import reversi.Utils;

/**
 * Board pattern evaluator. Each pattern contains 46 features. Each feature's
 * value does not change unless a stone is added or removed at a certain
 * square.
 */
class PatternRater
{
  /**
   * Number of features in a pattern.
   */
  static final int NBPATTERNS = 46;

  /**
   * Evaluate a board position, taking into account all possible features of
   * the board position, by plugging together the evaluations of all shared
   * subpatterns (features).
   * @param gb The board to analyze.
   * @param col The color to analyze for.
   * @return The heuristic score.
   */
  protected static final int ratePattern(GameBoard gb, int col)
	throws OutOfBoundsException
  {
	final int[] p = getPattern(gb, col);

	// The stage index must lie in 0..60. Stages below 10 and above 54 alias the tables of stages
	// 10 and 54.
	final float[][] v = valueData[60 - gb.countStones(0)];

	int ind = 0;
	// p[0] and p[45] use table 0. In between, each table 1..11 takes four consecutive features, so
	// p[1..4] use table 1 and p[41..44] use table 11. The feature numbering in writePatternIndexes
	// must keep this grouping.
	float r = v[0] [p[ind++]];
	for (int i = 1; i < 12; i++)
	{
	  final float[] v1 = v[i];
	  r += v1 [p[ind++]];
	  r += v1 [p[ind++]];
	  r += v1 [p[ind++]];
	  r += v1 [p[ind++]];
	}
	// ind is 45 here, the last feature.
	r += v[0] [p[ind]];

	// The cast truncates toward zero, e.g. -3.7 gives -3.
	return (int) r;
  }

  /**
   * Calculates the 46 feature indexes for the board position. Each feature
   * index is a base 3 number with one digit per covered square: 0 for empty,
   * 1 for the given color and 2 for the other color.
   * @param gb
   *          The board.
   * @param col
   *          The color that owns the patterns.
   * @return An array with the distinct features.
   */
  protected final static int[] getPattern(GameBoard gb, int col)
	throws OutOfBoundsException
  {
	// Starts as all zeros, so a feature covering only empty squares has index 0.
	final int[] p = new int[NBPATTERNS];
	final int ocol = Utils.other(col);

	for (int row = 1; row <= gb.getSize(); row++)
	{
	  for (int field = 1; field <= gb.getSize(); field++)
	  {
		final int c = gb.getOccupation(new Coordinates(row, field));
		// getSize() must not exceed 8. With 9 values per row, field 10 of row 1 would give 19, the
		// value of row 2 field 1.
		final int linearField = 9 * row + field;

		// Empty squares add digit 0, so nothing is written for them.
		if (c == col)
		  writePatternIndexes(linearField, p, base3Tables[0]);
		else if (c == ocol)
		  writePatternIndexes(linearField, p, base3Tables[1]);
	  } // end second loop
	} // end first loop

	return p;
  } // end getPattern

  /**
   * The powers of 3, as offsets in the pattern lists.
   */
  private static final int[][] base3Tables = {
    {1, 3, 9, 27, 81, 243, 729, 2187, 6561, 19683}, // own color
    {2, 6, 18, 54, 162, 486, 1458, 4374, 13122, 39366} // other color
  };

  /**
   * Write the feature indexes for a certain field on a certain color that have
   * an effect on the global evaluation of the position.
   * @param lfield The linear field; Assuming <tt>linearField = field + 9 *
   * row</tt>, with integers <tt>row</tt> and <tt>field</tt> given.
   * @param pattern As obtained from the function <tt>getPattern()</tt>.
   * @param stored A table of base3 powers, doubled if the field holds the
   * other color.
   * @see #getPattern(GameBoard, int)
   * @see #base3Tables
   */
  private static final void writePatternIndexes(int lfield, int[] pattern,
												int[] stored)
  {
	int c;

	// A feature must receive each power at most once. An 8-square index then stays within 2 * (3^8
	// - 1) / 2 = 6560, and a 10-square index within 59048.
	switch (lfield)
	{
	case 10:
	  c = stored[0];
	  pattern[0] += c;
	  pattern[33] += c;
	  pattern[37] += c;
	  pattern[41] += c;
	  pattern[1] += stored[1];
	  pattern[4] += stored[8];
	  break;
	case 11:
	  c = stored[0];
	  pattern[5] += c;
	  pattern[17] += c;
	  pattern[33] += stored[1];
	  pattern[37] += stored[1];
	  pattern[41] += stored[7];
	  pattern[1] += stored[2];
	  break;
	case 12:
	  c = stored[0];
	  pattern[9] += c;
	  pattern[21] += c;
	  pattern[33] += stored[2];
	  pattern[37] += stored[2];
	  pattern[1] += stored[3];
	  break;
	case 13:
	  c = stored[0];
	  pattern[13] += c;
	  pattern[25] += c;
	  pattern[32] += stored[3];
	  pattern[37] += stored[3];
	  pattern[1] += stored[4];
	  break;
	case 14:
	  c = stored[0];
	  pattern[14] += stored[7];
	  pattern[28] += stored[4];
	  pattern[29] += c;
	  pattern[42] += stored[3];
	  pattern[1] += stored[5];
	  break;
	case 15:
	  c = stored[0];
	  pattern[10] += stored[7];
	  pattern[24] += stored[5];
	  pattern[34] += stored[5];
	  pattern[42] += stored[2];
	  pattern[1] += stored[6];
	  break;
	case 16:
	  c = stored[0];
	  pattern[6] += stored[7];
	  pattern[20] += stored[6];
	  pattern[34] += stored[6];
	  pattern[38] += stored[7];
	  pattern[42] += stored[1];
	  pattern[1] += stored[7];
	  break;
	case 17:
	  c = stored[0];
	  pattern[45] += stored[7];
	  pattern[34] += c;
	  pattern[38] += c;
	  pattern[42] += c;
	  pattern[1] += stored[8];
	  pattern[2] += stored[1];
	  break;
	case 19:
	  c = stored[0];
	  pattern[7] += stored[7];
	  pattern[19] += stored[6];
	  pattern[33] += stored[6];
	  pattern[37] += stored[7];
	  pattern[41] += stored[1];
	  pattern[4] += stored[7];
	  break;
	case 20:
	  c = stored[0];
	  pattern[5] += stored[1];
	  pattern[7] += stored[6];
	  pattern[0] += stored[1];
	  pattern[33] += stored[7];
	  pattern[37] += stored[6];
	  pattern[41] += stored[6];
	  pattern[1] += c;
	  pattern[4] += stored[9];
	  break;
	case 21:
	  c = stored[0];
	  pattern[9] += stored[1];
	  pattern[7] += stored[5];
	  pattern[17] += stored[1];
	  pattern[32] += stored[2];
	  pattern[33] += stored[3];
	  pattern[37] += stored[5];
	  break;
	case 22:
	  c = stored[0];
	  pattern[13] += stored[1];
	  pattern[7] += stored[4];
	  pattern[21] += stored[1];
	  pattern[28] += stored[3];
	  pattern[37] += stored[4];
	  break;
	case 23:
	  c = stored[0];
	  pattern[14] += stored[6];
	  pattern[7] += stored[3];
	  pattern[24] += stored[4];
	  pattern[25] += stored[1];
	  pattern[42] += stored[4];
	  break;
	case 24:
	  c = stored[0];
	  pattern[10] += stored[6];
	  pattern[7] += stored[2];
	  pattern[20] += stored[5];
	  pattern[29] += stored[1];
	  pattern[34] += stored[4];
	  pattern[42] += stored[5];
	  break;
	case 25:
	  c = stored[0];
	  pattern[6] += stored[6];
	  pattern[7] += stored[1];
	  pattern[45] += stored[6];
	  pattern[34] += stored[7];
	  pattern[38] += stored[6];
	  pattern[42] += stored[6];
	  pattern[1] += stored[9];
	  pattern[2] += c;
	  break;
	case 26:
	  c = stored[0];
	  pattern[7] += c;
	  pattern[18] += c;
	  pattern[34] += stored[1];
	  pattern[38] += stored[1];
	  pattern[42] += stored[7];
	  pattern[2] += stored[2];
	  break;
	case 28:
	  c = stored[0];
	  pattern[11] += stored[7];
	  pattern[23] += stored[5];
	  pattern[33] += stored[5];
	  pattern[41] += stored[2];
	  pattern[4] += stored[6];
	  break;
	case 29:
	  c = stored[0];
	  pattern[5] += stored[2];
	  pattern[11] += stored[6];
	  pattern[19] += stored[5];
	  pattern[32] += stored[1];
	  pattern[33] += stored[4];
	  pattern[41] += stored[5];
	  break;
	case 30:
	  c = stored[0];
	  pattern[9] += stored[2];
	  pattern[11] += stored[5];
	  pattern[0] += stored[2];
	  pattern[28] += stored[2];
	  break;
	case 31:
	  c = stored[0];
	  pattern[13] += stored[2];
	  pattern[11] += stored[4];
	  pattern[17] += stored[2];
	  pattern[24] += stored[3];
	  break;
	case 32:
	  c = stored[0];
	  pattern[14] += stored[5];
	  pattern[11] += stored[3];
	  pattern[20] += stored[4];
	  pattern[21] += stored[2];
	  break;
	case 33:
	  c = stored[0];
	  pattern[10] += stored[5];
	  pattern[11] += stored[2];
	  pattern[45] += stored[5];
	  pattern[25] += stored[2];
	  break;
	case 34:
	  c = stored[0];
	  pattern[6] += stored[5];
	  pattern[11] += stored[1];
	  pattern[18] += stored[1];
	  pattern[29] += stored[2];
	  pattern[34] += stored[3];
	  pattern[38] += stored[5];
	  break;
	case 35:
	  c = stored[0];
	  pattern[11] += c;
	  pattern[22] += c;
	  pattern[34] += stored[2];
	  pattern[38] += stored[2];
	  pattern[2] += stored[3];
	  break;
	case 37:
	  c = stored[0];
	  pattern[15] += stored[7];
	  pattern[27] += stored[4];
	  pattern[32] += c;
	  pattern[41] += stored[3];
	  pattern[4] += stored[5];
	  break;
	case 38:
	  c = stored[0];
	  pattern[5] += stored[3];
	  pattern[15] += stored[6];
	  pattern[23] += stored[4];
	  pattern[28] += stored[1];
	  pattern[41] += stored[4];
	  break;
	case 39:
	  c = stored[0];
	  pattern[9] += stored[3];
	  pattern[15] += stored[5];
	  pattern[19] += stored[4];
	  pattern[24] += stored[2];
	  break;
	case 40:
	  c = stored[0];
	  pattern[13] += stored[3];
	  pattern[15] += stored[4];
	  pattern[0] += stored[3];
	  pattern[20] += stored[3];
	  break;
	case 41:
	  c = stored[0];
	  pattern[14] += stored[4];
	  pattern[15] += stored[3];
	  pattern[45] += stored[4];
	  pattern[17] += stored[3];
	  break;
	case 42:
	  c = stored[0];
	  pattern[10] += stored[4];
	  pattern[15] += stored[2];
	  pattern[18] += stored[2];
	  pattern[21] += stored[3];
	  break;
	case 43:
	  c = stored[0];
	  pattern[6] += stored[4];
	  pattern[15] += stored[1];
	  pattern[22] += stored[1];
	  pattern[25] += stored[3];
	  pattern[38] += stored[4];
	  break;
	case 44:
	  c = stored[0];
	  pattern[15] += c;
	  pattern[26] += c;
	  pattern[29] += stored[3];
	  pattern[38] += stored[3];
	  pattern[2] += stored[4];
	  break;
	case 46:
	  c = stored[0];
	  pattern[16] += c;
	  pattern[28] += c;
	  pattern[31] += stored[3];
	  pattern[40] += stored[3];
	  pattern[4] += stored[4];
	  break;
	case 47:
	  c = stored[0];
	  pattern[5] += stored[4];
	  pattern[16] += stored[1];
	  pattern[24] += stored[1];
	  pattern[27] += stored[3];
	  pattern[40] += stored[4];
	  break;
	case 48:
	  c = stored[0];
	  pattern[9] += stored[4];
	  pattern[16] += stored[2];
	  pattern[20] += stored[2];
	  pattern[23] += stored[3];
	  break;
	case 49:
	  c = stored[0];
	  pattern[13] += stored[4];
	  pattern[16] += stored[3];
	  pattern[45] += stored[3];
	  pattern[19] += stored[3];
	  break;
	case 50:
	  c = stored[0];
	  pattern[14] += stored[3];
	  pattern[16] += stored[4];
	  pattern[0] += stored[4];
	  pattern[18] += stored[3];
	  break;
	case 51:
	  c = stored[0];
	  pattern[10] += stored[3];
	  pattern[16] += stored[5];
	  pattern[17] += stored[4];
	  pattern[22] += stored[2];
	  break;
	case 52:
	  c = stored[0];
	  pattern[6] += stored[3];
	  pattern[16] += stored[6];
	  pattern[21] += stored[4];
	  pattern[26] += stored[1];
	  pattern[43] += stored[4];
	  break;
	case 53:
	  c = stored[0];
	  pattern[16] += stored[7];
	  pattern[25] += stored[4];
	  pattern[30] += c;
	  pattern[43] += stored[3];
	  pattern[2] += stored[5];
	  break;
	case 55:
	  c = stored[0];
	  pattern[12] += c;
	  pattern[24] += c;
	  pattern[36] += stored[2];
	  pattern[40] += stored[2];
	  pattern[4] += stored[3];
	  break;
	case 56:
	  c = stored[0];
	  pattern[5] += stored[5];
	  pattern[12] += stored[1];
	  pattern[20] += stored[1];
	  pattern[31] += stored[2];
	  pattern[36] += stored[3];
	  pattern[40] += stored[5];
	  break;
	case 57:
	  c = stored[0];
	  pattern[9] += stored[5];
	  pattern[12] += stored[2];
	  pattern[45] += stored[2];
	  pattern[27] += stored[2];
	  break;
	case 58:
	  c = stored[0];
	  pattern[13] += stored[5];
	  pattern[12] += stored[3];
	  pattern[18] += stored[4];
	  pattern[23] += stored[2];
	  break;
	case 59:
	  c = stored[0];
	  pattern[14] += stored[2];
	  pattern[12] += stored[4];
	  pattern[19] += stored[2];
	  pattern[22] += stored[3];
	  break;
	case 60:
	  c = stored[0];
	  pattern[10] += stored[2];
	  pattern[12] += stored[5];
	  pattern[0] += stored[5];
	  pattern[26] += stored[2];
	  break;
	case 61:
	  c = stored[0];
	  pattern[6] += stored[2];
	  pattern[12] += stored[6];
	  pattern[17] += stored[5];
	  pattern[30] += stored[1];
	  pattern[35] += stored[4];
	  pattern[43] += stored[5];
	  break;
	case 62:
	  c = stored[0];
	  pattern[12] += stored[7];
	  pattern[21] += stored[5];
	  pattern[35] += stored[5];
	  pattern[43] += stored[2];
	  pattern[2] += stored[6];
	  break;
	case 64:
	  c = stored[0];
	  pattern[8] += c;
	  pattern[20] += c;
	  pattern[36] += stored[1];
	  pattern[40] += stored[1];
	  pattern[44] += stored[7];
	  pattern[4] += stored[2];
	  break;
	case 65:
	  c = stored[0];
	  pattern[5] += stored[6];
	  pattern[8] += stored[1];
	  pattern[45] += stored[1];
	  pattern[36] += stored[7];
	  pattern[40] += stored[6];
	  pattern[44] += stored[6];
	  pattern[3] += stored[9];
	  pattern[4] += c;
	  break;
	case 66:
	  c = stored[0];
	  pattern[9] += stored[6];
	  pattern[8] += stored[2];
	  pattern[18] += stored[5];
	  pattern[31] += stored[1];
	  pattern[36] += stored[4];
	  pattern[44] += stored[5];
	  break;
	case 67:
	  c = stored[0];
	  pattern[13] += stored[6];
	  pattern[8] += stored[3];
	  pattern[22] += stored[4];
	  pattern[27] += stored[1];
	  pattern[44] += stored[4];
	  break;
	case 68:
	  c = stored[0];
	  pattern[14] += stored[1];
	  pattern[8] += stored[4];
	  pattern[23] += stored[1];
	  pattern[26] += stored[3];
	  pattern[39] += stored[4];
	  break;
	case 69:
	  c = stored[0];
	  pattern[10] += stored[1];
	  pattern[8] += stored[5];
	  pattern[19] += stored[1];
	  pattern[30] += stored[2];
	  pattern[35] += stored[3];
	  pattern[39] += stored[5];
	  break;
	case 70:
	  c = stored[0];
	  pattern[6] += stored[1];
	  pattern[8] += stored[6];
	  pattern[0] += stored[6];
	  pattern[35] += stored[7];
	  pattern[39] += stored[6];
	  pattern[43] += stored[6];
	  pattern[2] += stored[9];
	  pattern[3] += c;
	  break;
	case 71:
	  c = stored[0];
	  pattern[8] += stored[7];
	  pattern[17] += stored[6];
	  pattern[35] += stored[6];
	  pattern[39] += stored[7];
	  pattern[43] += stored[1];
	  pattern[2] += stored[7];
	  break;
	case 73:
	  c = stored[0];
	  pattern[45] += c;
	  pattern[36] += c;
	  pattern[40] += c;
	  pattern[44] += c;
	  pattern[3] += stored[8];
	  pattern[4] += stored[1];
	  break;
	case 74:
	  c = stored[0];
	  pattern[5] += stored[7];
	  pattern[18] += stored[6];
	  pattern[36] += stored[6];
	  pattern[40] += stored[7];
	  pattern[44] += stored[1];
	  pattern[3] += stored[7];
	  break;
	case 75:
	  c = stored[0];
	  pattern[9] += stored[7];
	  pattern[22] += stored[5];
	  pattern[36] += stored[5];
	  pattern[44] += stored[2];
	  pattern[3] += stored[6];
	  break;
	case 76:
	  c = stored[0];
	  pattern[13] += stored[7];
	  pattern[26] += stored[4];
	  pattern[31] += c;
	  pattern[44] += stored[3];
	  pattern[3] += stored[5];
	  break;
	case 77:
	  c = stored[0];
	  pattern[14] += c;
	  pattern[27] += c;
	  pattern[30] += stored[3];
	  pattern[39] += stored[3];
	  pattern[3] += stored[4];
	  break;
	case 78:
	  c = stored[0];
	  pattern[10] += c;
	  pattern[23] += c;
	  pattern[35] += stored[2];
	  pattern[39] += stored[2];
	  pattern[3] += stored[3];
	  break;
	case 79:
	  c = stored[0];
	  pattern[6] += c;
	  pattern[19] += c;
	  pattern[35] += stored[1];
	  pattern[39] += stored[1];
	  pattern[43] += stored[7];
	  pattern[3] += stored[2];
	  break;
	case 80:
	  c = stored[0];
	  pattern[0] += stored[7];
	  pattern[35] += c;
	  pattern[39] += c;
	  pattern[43] += c;
	  pattern[2] += stored[8];
	  pattern[3] += stored[1];
	  break;
	} // end switch
  }

  /**
   * Feature values, indexed by the number of stones on the board, the
   * feature table and the feature index.
   */
  private static final float[][][] valueData
	= new float [61][12][];

  /*
   * Builds the feature value tables from the coefficient and pattern files.
   * Stages 10..54 get their own tables; the stages before and after share the
   * nearest one.
   */
  static
  {
    final float[][] data = new float [61][];
	// Only stages 10..54 get tables of their own; every loop below also fills only these stages.
	for (int i = 10; i < 55; i++)
	{
	  // edge part of the edge+2X values, 3^8
      data[i] = new float [6561];
	  // lines of 8
      valueData[i] [0] = new float [6561];
	  // edge+2X, 3^10
      valueData[i] [1] = new float [59049];
      valueData[i] [2] = new float [6561];
      valueData[i] [3] = new float [6561];
      valueData[i] [4] = new float [6561];
	  // diagonals of 7 down to 4
      valueData[i] [5] = new float [2187];
      valueData[i] [6] = new float [729];
      valueData[i] [7] = new float [243];
      valueData[i] [8] = new float [81];
	  // corners
      valueData[i] [9] = new float [6561];
      valueData[i] [10] = new float [59049];
	  // shares the table of index 10
      valueData[i] [11] = valueData[i] [10];
	}
	for (int i = 0; i < 10; i++)
	  valueData[i] = valueData[10];
	for (int i = 55; i < 61; i++)
	  valueData[i] = valueData[54];

	final float[][] coeff = new float [61][21];

	/*
	 * Load the factors.
	 */
	DataInputStream in = null;
	// A missing or short file ends here without an exception. EOF is swallowed and other I/O
	// errors are only printed. Coefficients not read stay 0, which zeroes the table values that
	// depend on them.
	try
	{
	  // Advice input buffer size of 2**12 bytes.
	  in = new DataInputStream(new BufferedInputStream(
		Rater.class.getResourceAsStream("coeff.bin"), 1 << 12));
	  // Only stages 10..54 are read: 45 rows of 21 floats, 945 floats in file order.
	  for (int i = 10; i < 55; i++)
	  {
		for (int j = 0; j < 21; j++)
		  coeff[i] [j] = in.readFloat();
	  } // end for
	  in.close();
	}
	catch (EOFException eofe)
	{}
	// Other I/O error
	catch (IOException ioe)
	{
	  System.err.println(ioe.getMessage());
	}
	// Free system resource
	finally
	{
	  if (in != null)
	  {
		try
		{
		  in.close();
		}
		catch (IOException ioe)
		{}
	  }
	}

	/*
	 * Lines of 4 to 8 squares: for every empty square, count the adjacent
	 * runs of stones that end in a stone of the other color (zeros) and the
	 * longer runs that don't (ones); runs of the own color count negatively.
	 */
	int maxi, mini;
	final int[] num_base3 =
	  {
	  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	int zeros, ones; // temporary result (count)
	// x16 must ascend. Position x16 + 1 serves as the upper border and has never been written by a
	// shorter pass. Positions 0 and x16 + 1 stay -1, which stops every walk below, so m never
	// leaves 0..x16 + 1.
	for (int x16 = 4; x16 < 9; ++x16)
	{
	  maxi = (int) Math.pow(3, x16);
	  // p = 0, all empty, is skipped; its entries stay 0, which is also what the counts would
	  // give.
	  for (int p = maxi - 1; p > 0; --p)
	  {
		/*
		 * Decode p into base 3 digits at positions 1..x16; the positions
		 * around them stay -1 and act as borders.
		 */
		mini = p;
		// Position 1 takes the lowest base 3 digit, the one stored[0] writes. For example, p = 7
		// gives 1 at position 1 and 2 at position 2.
		for (byte n = 1; n < x16 + 1; ++n)
		{
		  num_base3[n] = mini % 3;
		  mini -= num_base3[n];
		  mini /= 3;
		}
		zeros = 0;
		ones = 0;
		// Both directions are counted, so a line scores the same read either way, and swapping
		// colors negates zeros and ones. Features may therefore list the squares of a line in
		// either direction.
		for (int field = 1; field <= x16; ++field)
		{
		  final int f = field;

		  /*
		   * Towards higher positions.
		   */
		  if (num_base3[f] == 0) // empty
		  {
			// An empty square next to an opponent run that ends in an own stone adds to zeros. A
			// run of 2 or more that ends at an empty square or the border adds to ones; a single
			// stone there counts for nothing. Own runs count the same way, negatively. For
			// example, x16 = 4 and p = 24 give digits 0, 2, 2, 0; each empty end sees a two-stone
			// run, so ones = 2 and zeros = 0.
			if (num_base3[f + 1] == 2) // opponent piece next to f
			{
			  int m = f + 2;
			  while (num_base3[m] == 2)
				m++;
			  if (num_base3[m] == 1) // my piece behind the run
				zeros++;
			  else
			  {
				if (m - 2 == field)
				  ;
				else
				  ones++;
			  }
			} // end if there is an opponent piece right of empty
			else if (num_base3[f + 1] == 1) // my piece next to f
			{
			  int m = f + 2;
			  while (num_base3[m] == 1)
				m++;
			  if (num_base3[m] == 2) // opp piece behind the run
				zeros--;
			  else
			  {
				if (m - 2 == field)
					;
				else
					ones--;
			  } // end if
			} // end if there is my piece right of empty
		  } // end if that's an empty
		  /*
		   * Towards lower positions.
		   */
		  if (num_base3[f] == 0)
		  {
			if (num_base3[f - 1] == 2) // opponent piece next to f
			{
			  int m = f - 2;
			  while (num_base3[m] == 2)
				m--;
			  if (num_base3[m] == 1) // my piece behind the run
				zeros++;
			  else
			  {
				if (m + 2 == field)
					;
				else
				  ones++;
			  }
			} // end if there is an opponent piece left of empty
			else if (num_base3[f - 1] == 1) // my piece next to f
			{
			  int m = f - 2;
			  while (num_base3[m] == 1)
				m--;
			  if (num_base3[m] == 2) // opp piece behind the run
				zeros--;
			  else
			  {
				if (m + 2 == field)
					;
				else
					ones--;
			  } // end if
			} // end if there is my piece left of empty
		  } // end if that's an empty
		} // Next field on this line
		/*
		 * Update all ratings.
		 */
		for (int i = 10; i < 55; i++)
		{
		  switch (x16)
		  {
		  case 4:
			valueData[i] [8] [p] = coeff[i] [15] * zeros + coeff[i] [16]
							  * ones;
			break;
		  case 5:
			valueData[i] [7] [p] = coeff[i] [13] * zeros + coeff[i] [14]
							  * ones;
			break;
		  case 6:
			valueData[i] [6] [p] = coeff[i] [11] * zeros + coeff[i] [12]
							  * ones;
			break;
		  case 7:
			valueData[i] [5] [p] = coeff[i] [9] * zeros + coeff[i] [10]
							  * ones;
			break;
		  case 8:
			data[i] [p] = coeff[i] [0] * zeros;
			valueData[i] [2] [p] = coeff[i] [1] * zeros + coeff[i] [2]
							  * ones;
			valueData[i] [3] [p] = coeff[i] [3] * zeros + coeff[i] [4]
							  * ones;
			valueData[i] [4] [p] = coeff[i] [5] * zeros + coeff[i] [6]
							  * ones;
			valueData[i] [0] [p] = coeff[i] [7] * zeros + coeff[i] [8]
							  * ones;
			break;
		  } // end switch
		} // end iteration over stages
	  } // next p
	} // next x16

	/*
	 * Pattern tables, one row per configuration class with one byte per
	 * group of 4 stages.
	 */
    final byte[][] edgetable = new byte [1681][12];
    final byte[][] corner_33 = new byte [1708][12];
    final byte[][] corner_24 = new byte [3281][12];
    final byte[] edge2x = new byte [14884];

	DataInputStream dataIn = null;
	// The four files are read in sequence. A failure in one skips the rest, and rows not read stay
	// 0.
	try
	{
	  // Advice input buffer size of 2**12 bytes.
	  dataIn = new DataInputStream(new BufferedInputStream(
		Rater.class.getResourceAsStream("edge.bin"), 1 << 12));
	  for (int i = 0; i < 1681; i++)
	  {
		for (int j = 0; j < 12; j++)
		  edgetable[i] [j] = dataIn.readByte();
	  } // end for
	  dataIn.close();
	  dataIn = new DataInputStream(new BufferedInputStream(
		Rater.class.getResourceAsStream("corner33.bin"), 1 << 12));
	  for (int i = 0; i < 1708; i++)
	  {
		for (int j = 0; j < 12; j++)
		  corner_33[i] [j] = dataIn.readByte();
	  } // end for
	  dataIn.close();
	  dataIn = new DataInputStream(new BufferedInputStream(
		Rater.class.getResourceAsStream("corner24.bin"), 1 << 12));
	  for (int i = 0; i < 3281; i++)
	  {
		for (int j = 0; j < 12; j++)
		  corner_24[i] [j] = dataIn.readByte();
	  } // end for
	  dataIn.close();
	  dataIn = new DataInputStream(new BufferedInputStream(
		Rater.class.getResourceAsStream("edge2x.bin"), 1 << 12));
	  for (int i = 0; i < 14884; i++)
	  {
		edge2x[i] = dataIn.readByte();
	  } // end for
	  dataIn.close();
	}
	catch (EOFException eofe)
	{}
	// Other I/O error
	catch (IOException ioe)
	{
	  System.err.println(ioe.getMessage());
	}
	// Free system resource
	finally
	{
	  if (dataIn != null)
	  {
		try
		{
		  dataIn.close();
		}
		catch (IOException ioe)
		{}
	  }
	}

	final boolean[] edgedone = new boolean[6561];
	final boolean[] cornerdone = new boolean[6561];
	final boolean[] corner24done = new boolean[6561];
	for (int p = 0; p < 6561; p++)
	{
	  edgedone[p] = true;
	  cornerdone[p] = true;
	  corner24done[p] = true;
	}
	int edge_count = 0, corner_count = 0,
	 corner24_count = 0;
	/*
	 * Walk all 8-square configurations once per symmetry class. The digits
	 * d1..d8 give the configuration, o1..o8 the same with the colors swapped;
	 * the symmetric indexes are marked as done and get the same value,
	 * negated for swapped colors.
	 */
	for (int d1 = 0, o1 = 0; d1 < 3; d1++, o1 = 3 - d1)
	{
	  // Each o digit is the color-swapped d digit. The update o = 3 - d runs after d has been
	  // incremented, so 0 stays 0, 1 becomes 2 and 2 becomes 1. Indexes built from o describe the
	  // same squares with the colors swapped.
	  for (int d2 = 0, o2 = 0; d2 < 3; d2++, o2 = 3 - d2)
	  {
		final int fwd2 = 3 * d1 + d2;
		final int rev2 = d1 + 3 * d2;
		final int swp2 = 3 * o1 + o2;
		final int swpRev2 = o1 + 3 * o2;
		for (int d3 = 0, o3 = 0; d3 < 3; d3++, o3 = 3 - d3)
		{
		  final int fwd3 = 3 * fwd2 + d3;
		  final int rev3 = rev2 + 9 * d3;
		  final int swp3 = 3 * swp2 + o3;
		  final int swpRev3 = swpRev2 + 9 * o3;
		  for (int d4 = 0, o4 = 0; d4 < 3; d4++, o4 = 3 - d4)
		  {
			final int fwd4 = 3 * fwd3 + d4;
			final int rev4 = rev3 + 27 * d4;
			final int swp4 = 3 * swp3 + o4;
			final int swpRev4 = swpRev3 + 27 * o4;
			for (int d5 = 0, o5 = 0; d5 < 3; d5++, o5 = 3 - d5)
			{
			  final int fwd5 = 3 * fwd4 + d5;
			  final int rev5 = rev4 + 81 * d5;
			  final int swp5 = 3 * swp4 + o5;
			  final int swpRev5 = swpRev4 + 81 * o5;
			  for (int d6 = 0, o6 = 0; d6 < 3; d6++, o6 = 3 - d6)
			  {
				final int fwd6 = 3 * fwd5 + d6;
				final int rev6 = rev5 + 243 * d6;
				final int swp6 = 3 * swp5 + o6;
				final int swpRev6 = swpRev5 + 243 * o6;
				for (int d7 = 0, o7 = 0; d7 < 3; d7++, o7 = 3 - d7)
				{
				  final int fwd7 = 3 * fwd6 + d7;
				  final int rev7 = rev6 + 729 * d7;
				  final int swp7 = 3 * swp6 + o7;
				  final int swpRev7 = swpRev6 + 729 * o7;
				  for (int d8 = 0, o8 = 0; d8 < 3; d8++, o8 = 3 - d8)
				  {
					final int fwd = 3 * fwd7 + d8;
					final int rev = rev7 + 2187 * d8;
					final int swp = 3 * swp7 + o8;
					final int swpRev = swpRev7 + 2187 * o8;
					// Indexes are visited in ascending order, so each symmetry class is first met
					// at its smallest index and takes the next row of edgetable. The rows of
					// edge.bin must follow that order. Reversal and color swap give (6561 + 81 + 1
					// + 81) / 4 = 1681 classes, the row count read above.
					if (edgedone[fwd])
					{
					  int step = 0;
					  int col = 0;
					  edgedone[rev] = false;
					  edgedone[swp] = false;
					  edgedone[swpRev] = false;
					  // Stage i uses column (i - 10) / 4, with weight step = (i - 10) % 4 toward
					  // the next column. For i = 15, with columns 1 and 2 holding 10 and 20: (3 *
					  // 10 + 1 * 20) / 4 = 12 after integer division. Column col + 1 is read only
					  // when step is non-zero, so no column past 11 is read.
					  for (int i = 10; i < 55; i++)
					  {
						// interpolate between the values of neighbouring groups of 4 stages
						int value = (4 - step) * edgetable[edge_count] [col];
						if (step != 0)
						  value += step * edgetable[edge_count] [col + 1];
						value /= 4;
						value = (int) (value * coeff[i] [18 - 1]);
						// These add to the value the x16 == 8 pass assigned into data. That pass
						// must stay before this loop, or its assignment would wipe these sums.
						data[i] [fwd] += value;
						data[i] [swp] -= value;
						// An edge that reads the same both ways has rev equal to fwd and is counted
						// once.
						if (rev != fwd)
						{
						  data[i] [rev] += value;
						  data[i] [swpRev] -= value;
						}
						if (++step == 4)
						{
						  step = 0;
						  col++;
						}
					  }
					  edge_count++;
					}
					// Mirroring keeps d1 and d8 and reverses d2..d7. Together with color swap this
					// gives (6561 + 243 + 1 + 27) / 4 = 1708 classes, the row count of corner_33.
					if (cornerdone[fwd])
					{
					  int step = 0;
					  int col = 0;
					  // mirrored along the corner's diagonal
					  final int mirror = ((((((d1 * 3 + d7) * 3 + d6) * 3 + d5)
						* 3 + d4) * 3 + d3) * 3 + d2) * 3 + d8;
					  final int swpMirror = ((((((o1 * 3 + o7) * 3 + o6) * 3 + o5)
						* 3 + o4) * 3 + o3) * 3 + o2) * 3 + o8;
					  cornerdone[swp] = false;
					  cornerdone[mirror] = false;
					  cornerdone[swpMirror] = false;
					  for (int i = 10; i < 55; i++)
					  {
						int value = (4 - step) * corner_33[corner_count] [col];
						if (step != 0)
						  value += step * corner_33[corner_count] [col + 1];
						value /= 4;
						value = (int) (value * coeff[i] [18]);
						valueData[i] [9] [fwd] = value;
						valueData[i] [9] [swp] = -value;
						valueData[i] [9] [mirror] = value;
						valueData[i] [9] [swpMirror] = -value;
						if (++step == 4)
						{
						  step = 0;
						  col++;
						}
					  }
					  corner_count++;
					}
					// Only color swap is folded here, giving (6561 + 1) / 2 = 3281 classes.
					// Features 37..44 all read their 2x4 block in the same order starting from its
					// corner, so tables 10 and 11 are one array and no mirror is needed.
					if (corner24done[fwd])
					{
					  int step = 0;
					  int col = 0;
					  corner24done[swp] = false;
					  for (int i = 10; i < 55; i++)
					  {
						int value = (4 - step) * corner_24[corner24_count] [col];
						if (step != 0)
						  value += step * corner_24[corner24_count] [col + 1];
						value /= 4;
						value = (int) (value * coeff[i] [19]);
						valueData[i] [10] [fwd] = value;
						valueData[i] [10] [swp] = -value;
						if (++step == 4)
						{
						  step = 0;
						  col++;
						}
					  }
					  corner24_count++;
					}
				  } // next d8
				} // next d7
			  } // next d6
			} // next d5
		  } // next d4
		} // next d3
	  } // next d2
	} // next d1

	/*
	 * Edge+2X configurations of 10 squares, again once per symmetry class.
	 */
	final boolean[] diab = new boolean[59049];
	for (int row = 0; row < 59049; ++row)
	  diab[row] = true;
	int edge2x_count = 0;
	for (int d1 = 0, o1 = 0; d1 < 3; d1++, o1 = 3 - d1)
	{
	  for (int d2 = 0, o2 = 0; d2 < 3; d2++, o2 = 3 - d2)
	  {
		for (int d3 = 0, o3 = 0; d3 < 3; d3++, o3 = 3 - d3)
		{
		  for (int d4 = 0, o4 = 0; d4 < 3; d4++, o4 = 3 - d4)
		  {
			for (int d5 = 0, o5 = 0; d5 < 3; d5++, o5 = 3 - d5)
			{
			  for (int d6 = 0, o6 = 0; d6 < 3; d6++, o6 = 3 - d6)
			  {
				for (int d7 = 0, o7 = 0; d7 < 3; d7++, o7 = 3 - d7)
				{
				  for (int d8 = 0, o8 = 0; d8 < 3; d8++, o8 = 3 - d8)
				  {
					for (int d9 = 0, o9 = 0; d9 < 3; d9++, o9 = 3 - d9)
					{
					  // the 8 edge squares between the two X squares
					  final int inner = ((((((d2 * 3 + d3) * 3 + d4) * 3 + d5)
						* 3 + d6) * 3 + d7) * 3 + d8) * 3 + d9;
					  for (int d10 = 0, o10 = 0; d10 < 3; d10++, o10 = 3 - d10)
					  {
						final int fwd = ((((((((d1 * 3 + d2) * 3 + d3) * 3 + d4)
						  * 3 + d5) * 3 + d6) * 3 + d7) * 3 + d8) * 3 + d9) * 3 + d10;
						// The same scheme over 10 squares gives (59049 + 243 + 1 + 243) / 4 =
						// 14884 classes, one edge2x byte each.
						if (diab[fwd])
						{
						  final int swp = ((((((((o1 * 3 + o2) * 3 + o3) * 3 + o4)
							* 3 + o5) * 3 + o6) * 3 + o7) * 3 + o8) * 3 + o9) * 3 + o10;
						  final int rev = ((((((((d10 * 3 + d9) * 3 + d8) * 3 + d7)
							* 3 + d6) * 3 + d5) * 3 + d4) * 3 + d3) * 3 + d2) * 3 + d1;
						  final int swpRev = ((((((((o10 * 3 + o9) * 3 + o8) * 3 + o7)
							* 3 + o6) * 3 + o5) * 3 + o4) * 3 + o3) * 3 + o2) * 3 + o1;
						  diab[swp] = false;
						  diab[rev] = false;
						  diab[swpRev] = false;
						  for (int i = 10; i < 55; i++)
						  {
							// The edge2x byte is the same for every stage and is scaled only by
							// the stage coefficient; it is not interpolated like the 8-square
							// tables.
							float f = edge2x[edge2x_count] * coeff[i] [20];
							// data[i] must already hold both the run-count part and the edge class
							// values, so this loop has to stay after both of them.
							f += data[i] [inner];
							valueData[i] [1] [fwd] = f;
							valueData[i] [1] [swp] = -f;
							valueData[i] [1] [rev] = f;
							valueData[i] [1] [swpRev] = -f;
						  }
						  edge2x_count++;
						}
					  } // next d10
					} // next d9
				  } // next d8
				} // next d7
			  } // next d6
			} // next d5
		  } // next d4
		} // next d3
	  } // next d2
	} // next d1
  } // end clinit
} // end class PatternRater
