package reversi;

/**
 * Thrown when a tested GameBoard gives a different result from a reference board.
 */
public class DifferentResultException extends Exception 
{
  private static final long serialVersionUID = 1L;
	/**
	 * Default constructor
	 */
	public DifferentResultException()
	{
		super("The tested and the reference GameBoard do not have the same functionality.");
	}
	/**
	 * Constructor for the basic {@link GameBoard} functions
	 * @param function
	 */
  public DifferentResultException(String function) 
  {
    super(String.format("The tested and the reference GameBoard do not have the same functionality for function %s.\n", function));
  }
  /**
   * Constructor for the general/API functions. 
   * @param function
   * @param gb
   * @param expected
   * @param calculated
   */
  public DifferentResultException(String function, GameBoard gb, Object expected, Object calculated) 
  {
    // gb is formatted through its toString, so a BitBoard prints its grid between the function
    // name and the two values.
    super(String.format("The tested and the reference GameBoard do not have the same functionality for function %s.\n%s\nExpected: %s\nGotten: %s", function, gb, expected, calculated));
  }
}
