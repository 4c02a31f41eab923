/*
 * Holds an int count and a label with small methods: a shape interface whose default quarter goes
 * through a private half, a counting loop, a switch choice, a size sum and a one-element list
 * builder.
 */
package g8;

import java.util.ArrayList;
import java.util.List;

public class Unused {
  private int count;
  private String label = (null);

  interface Shape {
    double area();

    /**
     * Gets area / 4 by halving half; e.g. area 8 gives half 4 and quarter 2.
     */
    default double quarter() {
      return half() / 2;
    }

    private double half() {
      return area() / 2;
    }
  }

  int loop(int i) {
    if (i > 0) {
      do {
        i--;
        // The break ends the do-while after one pass, so a positive i comes back lowered by
        // exactly one: 5 gives 4.
        break;
      } while (i > 0);
    } else {
      i++;
    }
    return i;
  }

  int pick(int i) {
    if (i > 0) {
      // Only i of 1 takes the braced case and reaches the last return as 2; any other positive i
      // returns unchanged from default.
      switch (i) {
        case 1: {
          i++;
          break;
        }
        default:
          return i;
      }
    } else {
      i--;
    }
    return i;
  }

  /**
   * @pre ready()
   */
  public int size() {
    int n = count;
    return n + label.length();
  }

  private boolean ready() {
    return true;
  }

  List<String> keep(String s) {
    String part = s.substring(200);
    List<String> parts = new ArrayList<String>();
    parts.add(0, part);
    return parts;
  }
}
