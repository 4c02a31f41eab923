/*
 * Local variables that shadow the total field or reuse one name in try and finally blocks and in
 * two lambdas.
 */
package g13;

import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

public class Scopes {
  int total;

  int tryFinally(int n) {
    try {
      int count = n + 1;
      // This local total shadows the field, which the method leaves unchanged.
      int total = count;
      return total;
    } finally {
      // Runs after the return value n + 1 is fixed and prints n - 1; this count is a separate
      // variable from the one in the try.
      int count = n - 1;
      System.out.println(count);
    }
  }

  long lambdas(int b) {
    IntSupplier narrow = () -> {
      int c = b;
      return c * c;
    };
    LongSupplier wide = () -> {
      int c = b;
      return c * c;
    };
    // Both lambdas square b in int; only wide's result is widened to long, and the sum is long, so
    // b = 3 gives 18.
    return narrow.getAsInt() + wide.getAsLong();
  }
}
