/*
 * Two constructors, a long field, a printf whose format comes from a StringBuilder, and a varargs
 * call.
 */
package q;

public class Mends {
  public Mends() {
  }

  private Mends(int i) {
  }

  long big = 1_000_000l;

  void print(StringBuilder format, Object o) {
    System.out.printf(format.toString(), o);
  }

  void pass() {
    short first = 1, next = 2;
    // first and next fill the short array, so take prints 0 + 2 = 2.
    take(0, first, next);
  }

  void take(int i, short... more) {
    System.out.println(i + more.length);
  }
}
