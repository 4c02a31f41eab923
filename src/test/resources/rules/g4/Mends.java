/*
 * Key hashes by its id; done formats a percentage line, half halves a double, keep stores into two
 * HashMaps, and head returns a string whole or cut at its first comma.
 */
package g4;

import java.util.HashMap;

public class Mends {
  static class Key {
    int id;

    public int hashCode() {
      return id;
    }
  }

  String done(int part, String who) {
    // %% prints a literal percent sign and %<s reuses the previous argument, so (50, "Ann") gives
    // "50% by Ann, Ann".
    return String.format("%d%% by %s, %<s", part, who);
  }

  double half(double x) {
    return x * 0.5;
  }

  void keep(HashMap<Object, String> byObject, HashMap<Key, String> byKey, Object o) {
    byObject.put(o, "o");
    byKey.put(new Key(), "k");
  }

  String head(String s, boolean whole) {
    if (whole) {
      return s;
    } else {
      int end = s.indexOf(',');
      // Needs a comma after index 0; without one, end is -1 and substring throws
      // StringIndexOutOfBoundsException, and the first character is always dropped.
      return s.substring(1, end);
    }
  }
}
