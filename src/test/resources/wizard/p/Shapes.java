/*
 * An int array field, a varargs sum returning how many values it got, e.g. sum(4, 5) gives 2, and
 * an identity method.
 */
package p;

public class Shapes {

  int[] sizes;

  int sum(int... values) {
    return values.length;
  }

  int first(int a) {
    return a;
  }
}
