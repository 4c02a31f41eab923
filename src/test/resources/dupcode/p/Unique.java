/*
 * square multiplies a long by itself, wrapping on overflow; label maps true to "enabled" and false
 * to "disabled".
 */
package p;

public class Unique {
  public long square(long x) {
    return x * x;
  }

  public String label(boolean on) {
    return on ? "enabled" : "disabled";
  }
}
