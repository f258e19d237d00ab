package rater;

/**
 * Single class providing the (red, green) rating and its frac
 * representation scaled to [0.,1.]
 * Rating can be initialised and/or updated
 *
 */
public class Rating {

  private int redStones;
  private int greenStones;
  private static double smoothness = 0.5;


  /** Constructs a rating */
  public Rating(int redStones, int greenStones) {
    this.redStones = redStones;
    this.greenStones = greenStones;
  }

  /** Internally again stores rating such to be exponentially smoothed history */
  public Rating update(Rating r) {
    return update(r.getRedStones(), r.getGreenStones());
  }

  /** Internally again stores rating such to be exponentially smoothed history */
  public Rating update(int redStones, int greenStones) {
    // Each update averages old and new counts with weight 0.5, truncating toward zero: old 10 and
    // new 21 give 15 (15.5 cut to 15).
    this.redStones = (int) (this.redStones * smoothness + redStones * (1. - smoothness));
    this.greenStones = (int) (this.greenStones * smoothness + greenStones * (1. - smoothness));
    return this;
  }

  public int getRedStones() {
    return redStones;
  }

  public int getGreenStones() {
    return greenStones;
  }

  public double getFrac() {
    // Red share of all stones, e.g. 48 red and 16 green give 0.75; with both counts 0 this is NaN.
    return (double) redStones / (redStones + greenStones);
  }

  public int getStoneDifference() {
    return redStones - greenStones;
  }
}
