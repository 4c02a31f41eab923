/*
 * Extends Base and widens act to protected; load calls run and drops any RuntimeException it
 * throws.
 */
package p;

public class Sample extends Base {
  public int Compute() {
    // The leading zero makes 010 octal, so this returns 8.
    return 010;
  }

  public void run() {
    int x = 7;
  }

  protected void act() {
  }

  public void load() {
    try {
      run();
    } catch (RuntimeException e) {
    }
    // TODO: wire the payment bean
  }
}

class Base {
  void act() {
  }
}
