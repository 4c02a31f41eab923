/*
 * Declares several static fields per declaration, and a Messages class that extends an empty Base.
 */
package g11;

public class Statics {
  static int a, b, c;
}

class Base {
}

class Messages extends Base {
  static String one, two, three;
}
