/*
 * A class whose only constructor takes a name string and does nothing with it.
 */
package g53;

public class Named {
  public Named(String name) {
  }
}
