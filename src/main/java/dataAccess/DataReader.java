package dataAccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/**
 * Reads tables of board ratings, one table per move number, from a text resource.
 *
 * Format: lines that are empty or start with '#' are skipped; every other line holds one row of
 * the board, boardSize numbers separated by blanks, from column a to the last column. Rows 1 to
 * boardSize in turn make one table; the tables follow each other in move number order 0, 1, ...
 */
public class DataReader {

	private final int boardSize;

	public DataReader(int boardSize) {
		this.boardSize = boardSize;
	}

	/**
	 * @param cls the class the resource name is relative to
	 * @param resourceName the name of the resource
	 * @return the tables in file order, each indexed [x][y]: column x+1, row y+1
	 */
	public ArrayList<double[][]> readRatingsFromFile(Class<?> cls, String resourceName) {
		ArrayList<double[][]> tables = new ArrayList<double[][]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(cls.getResourceAsStream(resourceName)))) {
			double[][] table = null;
			int y = 0;
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				if (table == null)
					table = new double[boardSize][boardSize];
				String[] values = line.split("\\s+");
				for (int x = 0; x < boardSize; x++)
					table[x][y] = Double.parseDouble(values[x]);
				if (++y == boardSize) {
					tables.add(table);
					table = null;
					y = 0;
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(resourceName, e);
		}
		return tables;
	}
}
