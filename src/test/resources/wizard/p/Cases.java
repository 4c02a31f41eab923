/*
 * pick runs first then second and returns 1 for x of 1, and returns 0 for any other x.
 */
package p;

public class Cases {

  int pick(int x) {
    switch (x) {
      case 1:
        first();
        second();
        return 1;
      default:
        return 0;
    }
  }

  void first() {
  }

  void second() {
  }
}
