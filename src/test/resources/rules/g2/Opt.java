/*
 * Index-based list walks, if/else chains on the field k and on other instances' kinds, letter
 * filtering with a regex, and Vector calls; Inner creates Other.Nested instances.
 */
package g2;

import java.util.LinkedList;
import java.util.Vector;

public class Opt {
  int k;

  /**
   * Walks the list by index and returns its last element, or null when it is empty; each
   * LinkedList.get traverses from the nearer end.
   */
  String ilug(LinkedList<String> list) {
    int n = list.size();
    int i = 0;
    String s = null;
    while (i < n) {
      s = list.get(i);
      i++;
    }
    return s;
  }

  String ilugForever(LinkedList<String> list, int i) {
    for (;;) {
      if (list.get(i) != null) {
        return list.get(i);
      }
    }
  }

  void munc(boolean c) {
    Object x = null;
    while (c)
      if (x == null)
        x = new Object();
  }

  String sra(String s) {
    // \PL matches any character outside the Unicode letter category, so everything but letters is
    // removed: "a1 b" becomes "ab".
    return s.replaceAll("\\PL", "");
  }

  int swif(boolean c, Opt a, Opt b) {
    // Only k == 1 with c false falls through to the second chain; every other case returns here.
    if (this.k == 1) {
      if (c) {
        return 0;
      }
    } else if (this.k == 2) {
      return 2;
    } else if (this.k == 3) {
      return 3;
    } else {
      return 4;
    }
    // b is consulted only when a.kind() isn't 1; with a.kind() 3 and b.kind() 0 this returns 3.
    if (a.kind() == 1) {
      return 1;
    } else if (b.kind() == 2) {
      return 2;
    } else if (a.kind() == 3) {
      return 3;
    } else {
      return 4;
    }
  }

  /**
   * k from 1 to 3 is returned as is; any other value gives 0.
   */
  int swifNoElse() {
    if (this.k == 1) {
      return 1;
    } else if (this.k == 2) {
      return 2;
    } else if (this.k == 3) {
      return 3;
    }
    return 0;
  }

  int sdls() {
    Vector v = new Vector();
    // ensureCapacity grows the backing array to at least 4 slots and trimToSize shrinks it back;
    // neither changes the size, so 0 is returned.
    v.ensureCapacity(4);
    v.trimToSize();
    return v.size();
  }

  Object sdlsAt() {
    Vector v = new Vector();
    return v.elementAt(0);
  }

  int kind() {
    return k;
  }

  class Inner {
    Object make() {
      // Nested is a static class, so no enclosing Other is needed, while Inner itself needs an
      // enclosing Opt.
      return new Other.Nested();
    }
  }
}

class Other {
  static class Nested {
  }
}
