/*
 * Adds a step fixed at construction to its argument; next delegates to add, so with step 2 next(1)
 * gives 3.
 */
package p;

public class Counter {
  int _step;

  public Counter(int step) {
    _step = step;
  }

  private void reset() {
  }

  public int next(int i) {
    return add(i);
  }

  public int add(int i) {
    return i + _step;
  }
}
