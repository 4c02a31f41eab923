/*
 * clamp bounds a value to low..high and adds the result to _total, which keeps accumulating across
 * calls on the same instance; greet returns fixed text.
 */
package p;

public class First {
  private int _total;

  public int clamp(int value, int low, int high) {
    int result = value;
    if (result < low) {
      result = low;
    }
    if (result > high) {
      result = high;
    }
    _total = _total + result;
    return result;
  }

  public String greet() {
    return "shared greeting text";
  }
}
