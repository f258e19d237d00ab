package reversi;

public class Utils {
	/** returns the other player's number
	 *  
	 * @param player number of a player
	 * @return number of the other player
	 */
	public static int other(int player) {
		// The assert runs only with assertions enabled; otherwise any value other than 2 yields 2.
		assert(player == 2 || player == 1);
		if (player == 2)
			return 1;
		else // player == 1
			return 2;
	}       

	/** returns a player's colour name 
	 * 
	 * @param player
	 * @return player's name
	 */
	public static String toString(int player) 
	{
		assert(player == 2 || player == 1);
		if (player == 2)
			return "GREEN";
		else // player == 1
			return "RED";
	}
}
