/*
 * Supplies a public no-op hook that subclasses may override.
 */
package r;

public class Base {
  public void hook() {
  }
}
