/*
 * Array and map lookups, argument checks that throw IllegalArgumentException, and boolean
 * conditions that assign inside them.
 */
package g3;

import java.util.Map;

public class Checks {
  public int[] row(int[][] grid, int r) {
    // Callers must pass r >= 0; an r at or past grid.length gives null.
    if (r < grid.length) {
      return grid[r];
    }
    return null;
  }

  public int at(int[] values, int i) {
    return values[i];
  }

  public boolean holds(Map<String, Integer> counts, Integer count) {
    return counts.containsValue(count) || counts.containsKey(count);
  }

  double none = 1.5 - 1.5;

  public void size(int size) {
    // Only exactly 4 is accepted.
    if (size != 4) {
      throw new IllegalArgumentException("size must be equal to 4");
    }
  }

  public void width(int width) {
    // Only negative widths throw; 0 is accepted.
    if (width < 0) {
      throw new IllegalArgumentException("width must be greater than 0");
    }
  }

  boolean ready;

  void watch() {
    boolean done;
    // done takes ready's value inside the condition; the anonymous object's set returns true, so
    // when ready is true it is reassigned its own value.
    if ((done = ready) && new Object() {
      boolean set() {
        boolean flag;
        flag = true;
        return flag;
      }
    }.set()) {
      ready = done;
    }
  }

  int pick(boolean flag) {
    flag = true;
    if (flag && true) {
      return 1;
    }
    flag = true;
    if (flag || false) {
      return 2;
    }
    return 0;
  }
}
