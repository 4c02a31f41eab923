package p;

public class Sample {
  public int pick(int a, int b, int c) {
    if (a > b) {
      return a;
    }
    for (int i = 0; i < c; i++) {
      b++;
    }
    return b;
  }
}
