/*
 * Offers a constructor taking a name, which it does nothing with, and a no-argument constructor.
 */
package g53;

public class Plain {
  public Plain(String name) {
  }

  public Plain() {
  }
}
