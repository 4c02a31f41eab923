/*
 * Static long counters, an instance name, and a text flag; equals treats any two Fields as equal.
 */
package g1;

public class Fields {
  static long total = 0L;

  static long limit = 1_000L;

  Object name = "n";

  /**
   * Initializers run in declaration order, so name is already "n" here and text starts true.
   */
  boolean text = name instanceof String;

  @Override
  public boolean equals(Object other) {
    return other instanceof Fields;
  }
}
