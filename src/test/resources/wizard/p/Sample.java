/*
 * Methods and a constructor taking two to five int parameters; three returns only its first
 * argument.
 */
package p;

public class Sample {

  int few(int a, int b) {
    return a + b;
  }

  int many(int a, int b, int c, int d) {
    return a + b + c + d;
  }

  Sample(int a, int b, int c, int d, int e) {
  }

  int three(int a, int b, int c) {
    return a;
  }
}
