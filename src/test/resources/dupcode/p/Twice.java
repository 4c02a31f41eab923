package p;

/**
 * first and second each sum only the positive entries of an array; zeros and negatives are
 * skipped, and an empty array gives 0.
 */
public class Twice {
  public int first(int[] values) {
    int sum = 0;
    for (int i = 0; i < values.length; i++) {
      // For {3, -2, 4} the sum is 7; the int total wraps if it overflows.
      if (values[i] > 0) {
        sum = sum + values[i];
      }
    }
    return sum;
  }

  public int second(int[] values) {
    int sum = 0;
    for (int i = 0; i < values.length; i++) {
      if (values[i] > 0) {
        sum = sum + values[i];
      }
    }
    return sum;
  }
}
