package rater;

/**
 * Used to abort the evaluation when the time limit is reached.
 *
 */
class Timeout extends Exception {

    /**
     * Exception is Serializable, so a fixed serialVersionUID is declared.
     */
    private static final long serialVersionUID = 1L;

}
