/*
 * Assorted methods: an equals between an array and a string, switches and breaks inside finally
 * blocks, a list field filled by an instance initializer and later replaced, a local list replaced
 * by a fixed-size one, double bitwise negation, and string building from a char and an int.
 */
package g3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class Flow {
  boolean mixed(int[] a, String s) {
    return a.equals(s);
  }

  int close(int kind) {
    try {
      return kind;
    } finally {
      switch (kind) {
      case 1:
        break;
      default:
        kind++;
      }
    }
  }

  void each(int[] kinds) {
    for (int k : kinds) {
      try {
        k++;
      } finally {
        switch (k) {
        case 1:
          break;
        default:
          k--;
        }
        if (k > 2) {
          // A break inside finally leaves the for loop: for {5}, k becomes 6, then 5 in the
          // default case, which exceeds 2 and stops.
          break;
        }
      }
    }
  }

  private List<String> names = new ArrayList<>();

  {
    // The instance initializer runs after the field initializer, so each new Flow starts with the
    // single element "first".
    names.add("first");
  }

  void fix() {
    // Arrays.asList gives a fixed-size list, so a later add on names would throw
    // UnsupportedOperationException.
    names = Arrays.asList("a", "b");
  }

  void local() {
    List<String> items = new ArrayList<>();
    items.add("x");
    items = Arrays.asList("a");
    items.add("y");
  }

  int flip(int x) {
    // ~~x is x, so this returns -x; flip(5) is -5.
    return -~~x;
  }

  String[] empty() {
    Supplier<String> s;
    s = () -> {
      return "x";
    };
    return null;
  }

  String text() {
    // 'x' + (int) 2.5 adds char and int first, 120 + 2 = 122, and only then does "" turn it into
    // the text "122".
    return 'x' + (int) 2.5 + "";
  }

  void count(int n, int[] xs) {
    for (int i = 0, j = 0; i < n; i++) {
      switch (i) {
      case 1:
        break;
      default:
      }
    }
    for (int i = 0, j = 0; i < n; i++) {
      for (int x : xs) {
        // The break leaves only the inner loop, after at most one element of xs.
        break;
      }
    }
  }
}
