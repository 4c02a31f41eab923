/*
 * Small methods over two string fields: a log call guarded by the FINE level, a setter that
 * touches two objects, and two index scans of a linked list.
 */
package g9;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Levels {
  private String name;
  private String label;

  void log(Logger log) {
    if (log.isLoggable(Level.FINE)) {
      log.info("x");
    }
  }

  /**
   * Writes name on the other object but label on this one, so get on this object sees only the new
   * label.
   */
  void set(Levels other) {
    (other.name) = "a";
    (label) = "b";
  }

  String get() {
    return name + label;
  }

  String forever(LinkedList<String> list) {
    int i = 0;
    String s;
    for (;;) {
      s = list.get(i);
      i++;
      if (s != null) {
        return s;
      }
    }
  }

  String ilug(LinkedList<String> list) {
    int n = list.size();
    int i = 0;
    String s = null;
    // Ends with s as the last element, or null for an empty list.
    while (i < n) {
      s = list.get(i);
      i++;
    }
    return s;
  }
}
