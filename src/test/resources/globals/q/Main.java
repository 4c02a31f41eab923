/*
 * Prints 3: a Counter with step 2 adds it to 1 through next.
 */
package q;

import p.Counter;

public class Main {
  public static void main(String[] args) {
    System.out.println(new Counter(2).next(1));
  }
}
