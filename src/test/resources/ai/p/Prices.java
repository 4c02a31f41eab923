/*
 * Total doubles a count, and dozen returns a fixed int.
 */
package p;

public class Prices {

  public int Total(int count) {
    return count * 2;
  }

  public int dozen() {
    // The leading zero makes 014 an octal literal, so this returns 12.
    return 014;
  }
}
