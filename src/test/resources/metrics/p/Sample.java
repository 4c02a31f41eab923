/*
 * pick returns a when it exceeds b, otherwise b increased by c; add accumulates a total and a
 * count, and sum reports the total.
 */
package p;

public class Sample {
  private int total;
  private int count;

  public int pick(int a, int b, int c) {
    if (a > b) {
      return a;
    }
    // Adds 1 to b c times, so pick(1, 2, 3) returns 5; zero or negative c leaves b unchanged.
    for (int i = 0; i < c; i++) {
      b++;
    }
    return b;
  }

  public void add(int v) {
    total += v;
    count++;
  }

  public int sum() {
    return total;
  }
}

class Child extends Sample {
}
