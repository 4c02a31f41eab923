/*
 * Deconstructs a record with a pattern in instanceof, catches a thrown exception and tests its
 * type, and parses through a Number subclass.
 */
package p;

public class Except {
  record Point(int x, int y) {
  }

  int sum() {
    Object o = new Point(1, 2);
    // The record pattern binds both components, so sum gives 1 + 2 = 3.
    if (o instanceof Point(int x, int y)) {
      return x + y;
    }
    return 0;
  }

  void inside(Exception e) {
    try {
      throw e;
    } catch (Exception x) {
      if (x instanceof IllegalStateException) {
        return;
      }
    }
  }

  int parse() {
    Amount.parse();
    return Integer.parseInt("4.2");
  }
}

abstract class Amount extends Number {
  static Amount parse() {
    return null;
  }
}
