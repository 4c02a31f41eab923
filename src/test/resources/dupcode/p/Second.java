/*
 * name returns fixed text; clamp bounds a value to low..high and adds the result to this
 * instance's running _total.
 */
package p;

public class Second {
  private int _total;

  public String name() {
    return "shared greeting text";
  }

  public int clamp(int value, int low, int high) {
    int result = value;
    if (result < low) {
      result = low;
    }
    // This check runs after the low check, so it wins when low exceeds high: clamp(5, 8, 3) raises
    // 5 to 8, then lowers it to 3.
    if (result > high) {
      result = high;
    }
    _total = _total + result;
    return result;
  }
}
