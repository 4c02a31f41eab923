/*
 * field supplies 9 on each call; plain multiplies two ints and returns a long; loader returns the
 * class loader of Fields.
 */
package g13;

import java.util.function.IntSupplier;

public class Fields {
  IntSupplier field = () -> {
    int a = 3;
    return a * a;
  };

  long plain(int a, int b) {
    // a * b is computed in int and only then widened, so it wraps first: 65536 * 65536 gives 0.
    return a * b;
  }

  ClassLoader loader() {
    return Fields.class.getClassLoader();
  }
}
